// Stand-in for the host platform: the current request's context, filled in by the host.
package kd.bos.context;

import kd.bos.lang.Lang;
import kd.bos.login.enums.HtmlTypeEnum;

public class RequestContext {

	private static RequestContext current = new RequestContext();

	private long currUserId;
	private String tenantId = "tenant";
	private String accountId = "account";
	private Lang lang = Lang.zh_CN;
	private HtmlTypeEnum htmlType = HtmlTypeEnum.PC;
	private String globalSessionId = "session";

	public static RequestContext get() {
		return current;
	}

	public static void set(RequestContext context) {
		current = context;
	}

	public long getCurrUserId() { return currUserId; }
	public void setCurrUserId(long currUserId) { this.currUserId = currUserId; }
	public String getTenantId() { return tenantId; }
	public void setTenantId(String tenantId) { this.tenantId = tenantId; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public Lang getLang() { return lang; }
	public void setLang(Lang lang) { this.lang = lang; }
	public HtmlTypeEnum getHtmlType() { return htmlType; }
	public void setHtmlType(HtmlTypeEnum htmlType) { this.htmlType = htmlType; }
	public String getGlobalSessionId() { return globalSessionId; }
	public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
}
