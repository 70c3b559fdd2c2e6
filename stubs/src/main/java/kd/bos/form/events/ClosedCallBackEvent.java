// Stand-in for the host platform: what a close callback gets: the view it was set on and the closed form's return data.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.IFormView;

public class ClosedCallBackEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String actionId;
	private final Object returnData;

	public ClosedCallBackEvent(IFormView view, String actionId, Object returnData) {
		super(view);
		this.actionId = actionId;
		this.returnData = returnData;
	}

	public IFormView getView() { return (IFormView) getSource(); }
	public String getActionId() { return actionId; }
	public Object getReturnData() { return returnData; }
}
