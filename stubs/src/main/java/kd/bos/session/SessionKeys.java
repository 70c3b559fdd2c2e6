// Stand-in for the host platform: whether a tenant runs account sessions, read from the account.session setting.
package kd.bos.session;

public class SessionKeys {

	public static boolean isAccountSession(String tenantId) {
		return Boolean.parseBoolean(System.getProperty("account.session"));
	}
}
