// Stand-in for the host platform: apps and their menus, from the host's data; an unknown app has no runtime info and throws.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class AppMetadataCache {

	private static final Map<String, AppInfo> APPS = new HashMap<>();
	private static final Map<String, AppMenuInfo> MENUS = new HashMap<>();

	public static void putApp(AppInfo app) {
		APPS.put(app.getId(), app);
		APPS.put(app.getNumber(), app);
	}

	public static void putMenu(AppMenuInfo menu) {
		MENUS.put(menu.getAppId() + "\n" + menu.getId(), menu);
	}

	/** Finds the app by id or by number. */
	public static AppInfo getAppInfo(String appIdOrNumber) {
		AppInfo app = APPS.get(appIdOrNumber);
		if (app == null) {
			throw new KDException(BosErrorCode.systemError, "no runtime info for app " + appIdOrNumber);
		}
		return app;
	}

	public static String getAppNumberById(String appId) {
		AppInfo app = APPS.get(appId);
		return app == null ? null : app.getNumber();
	}

	public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
		return MENUS.get(appId + "\n" + menuId);
	}
}
