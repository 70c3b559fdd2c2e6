// Stand-in for the host platform: a user's roles, read from the user's roles.
package kd.bos.servicehelper.permission;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

	public static Set<String> getRolesByUser(Long userId) {
		DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
		Set<String> roles = new LinkedHashSet<>();
		if (user != null && user.get("roles") instanceof Collection) {
			for (Object role : (Collection<?>) user.get("roles")) {
				roles.add(String.valueOf(role));
			}
		}
		return roles;
	}
}
