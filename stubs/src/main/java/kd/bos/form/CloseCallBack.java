// Stand-in for the host platform: names the callback class the host runs when a shown form closes.
package kd.bos.form;

public class CloseCallBack {

	private String className;
	private String actionId;

	public CloseCallBack() {
	}

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getActionId() { return actionId; }
	public void setActionId(String actionId) { this.actionId = actionId; }
}
