// Stand-in for the analytics server: setting names.
package com.kingdee.abi.common.constants;

public class SystemProperties {

	public static final String CLIENT_SESSION_TIMEOUT = "abi.client.session.timeout";
}
