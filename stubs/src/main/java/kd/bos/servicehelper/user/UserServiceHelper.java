// Stand-in for the host platform: a user's theme, read from the user's themeColor.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {

	public static Map<String, Object> getUserThemeNumAndVerNew(Long userId) {
		DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
		String color = user == null ? null : user.getString("themeColor");
		Map<String, Object> content = new HashMap<>();
		content.put("theme", color == null ? null : Map.of("@theme-color", color));
		Map<String, Object> result = new HashMap<>();
		result.put("content", content);
		return result;
	}
}
