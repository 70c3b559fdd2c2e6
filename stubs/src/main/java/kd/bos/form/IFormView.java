// Stand-in for the host platform: the view of an open form.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

	String getPageId();

	FormShowParameter getFormShowParameter();

	Control getControl(String key);

	<T> T getService(Class<T> type);

	IPageCache getPageCache();

	IFormView getParentView();

	IFormView getMainView();

	IFormView getView(String pageId);

	IFormView getViewNoPlugin(String pageId);

	void showForm(FormShowParameter parameter);

	void executeClientCommand(String command, Object... args);

	void sendFormAction(IFormView view);

	void setClientReturnData(Object data);

	void showTipNotification(String message);

	void showTipNotification(String message, int delay);

	void showErrorNotification(String message);

	void openUrl(String url);

	void close();
}
