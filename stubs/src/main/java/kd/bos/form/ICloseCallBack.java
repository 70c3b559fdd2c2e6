// Stand-in for the host platform: a callback run when a shown form closes.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {

	void closedCallBack(ClosedCallBackEvent event);
}
