// Stand-in for the analytics server: the per-thread user context; its language manager returns the default text.
package com.kingdee.abi.common.context;

public class UserContext {

	private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<>();

	public static UserContext getCurrent() {
		return CURRENT.get();
	}

	public static void setCurrent(UserContext context) {
		CURRENT.set(context);
	}

	public I18nContext getIi18nContext() {
		return new I18nContext();
	}

	public static class I18nContext {
		public LanguageManager getLanManager() {
			return new LanguageManager();
		}
	}

	public static class LanguageManager {
		public String getLangMessage(String key, String project, String defaultText) {
			return defaultText;
		}
	}
}
