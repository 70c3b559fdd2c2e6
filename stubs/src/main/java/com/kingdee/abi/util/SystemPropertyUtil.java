// Stand-in for the analytics server: settings read from system properties.
package com.kingdee.abi.util;

import kd.bos.context.RequestContext;

public class SystemPropertyUtil {

	public static String getString(String key) {
		return System.getProperty(key);
	}

	public static int getInt(String key) {
		return Integer.parseInt(System.getProperty(key, "0").trim());
	}

	/** Tries the tenant's own key, then the key, then the default. */
	public static String getTenantProperty(String key, String defaultValue) {
		String value = System.getProperty(RequestContext.get().getTenantId() + "_" + key);
		return value != null ? value : System.getProperty(key, defaultValue);
	}
}
