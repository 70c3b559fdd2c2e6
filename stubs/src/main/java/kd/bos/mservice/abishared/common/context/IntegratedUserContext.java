// Stand-in for the host platform: the user context of an integrated request.
package kd.bos.mservice.abishared.common.context;

import com.kingdee.abi.common.context.UserContext;

public class IntegratedUserContext extends UserContext {
}
