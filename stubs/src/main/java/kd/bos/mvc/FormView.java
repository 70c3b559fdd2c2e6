// Stand-in for the host platform: the view of an open form; it records what plug-ins ask of it, by kind.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;

public class FormView implements IFormView, IClientViewProxy {

	private final String pageId;
	private final FormShowParameter showParameter;
	private final Map<String, Control> controls = new HashMap<>();
	private final Map<String, String> pageCache = new HashMap<>();
	private final Map<String, List<Object>> records = new LinkedHashMap<>();
	private IFormView parentView;
	private IFormView mainView;

	/** Opens the view with its iframeap control and registers it in the session. */
	public FormView(String pageId, FormShowParameter showParameter) {
		this.pageId = pageId;
		this.showParameter = showParameter;
		addControl(new IFrame("iframeap"));
		SessionManager.getCurrent().addView(this);
	}

	public void addControl(Control control) {
		control.setView(this);
		controls.put(control.getKey(), control);
	}

	/** What was asked of this view: formsShown, actions, commands, controlMethods, notifications, appsOpened, urls. */
	public Map<String, List<Object>> getRecords() {
		return records;
	}

	public List<Object> getRecords(String kind) {
		return records.getOrDefault(kind, new ArrayList<>());
	}

	public void record(String kind, Object value) {
		records.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
	}

	public void setParentView(IFormView parentView) { this.parentView = parentView; }
	public void setMainView(IFormView mainView) { this.mainView = mainView; }

	@Override public String getPageId() { return pageId; }
	@Override public FormShowParameter getFormShowParameter() { return showParameter; }
	@Override public Control getControl(String key) { return controls.get(key); }
	@Override public IFormView getParentView() { return parentView; }
	@Override public IFormView getMainView() { return mainView; }
	@Override public IFormView getView(String pageId) { return SessionManager.getCurrent().getView(pageId); }
	@Override public IFormView getViewNoPlugin(String pageId) { return getView(pageId); }

	@Override
	public <T> T getService(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	@Override
	public IPageCache getPageCache() {
		return new IPageCache() {
			@Override public String get(String key) { return pageCache.get(key); }
			@Override public void put(String key, String value) { pageCache.put(key, value); }
		};
	}

	/**
	 * Only records the parameter under formsShown; unlike the platform, no form is opened on the
	 * client.
	 */
	@Override public void showForm(FormShowParameter parameter) { record("formsShown", parameter); }
	@Override public void executeClientCommand(String command, Object... args) { record("commands", Map.of("command", command, "args", args)); }
	@Override public void sendFormAction(IFormView view) { addAction("sendFormAction", view.getPageId()); }
	@Override public void setClientReturnData(Object data) { addAction("setReturnData", List.of(data)); }
	@Override public void showTipNotification(String message) { record("notifications", "tip: " + message); }
	/**
	 * The delay is ignored in this stub, while the platform keeps the tip on screen for that time.
	 */
	@Override public void showTipNotification(String message, int delay) { showTipNotification(message); }
	@Override public void showErrorNotification(String message) { record("notifications", "error: " + message); }
	@Override public void openUrl(String url) { record("urls", url); }
	/**
	 * Only records the page id under closed; unlike the platform, the page is not closed, and the
	 * view stays registered in the session.
	 */
	@Override public void close() { record("closed", pageId); }

	@Override
	public void addAction(String action, Object param) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("a", action);
		entry.put("p", param);
		record("actions", entry);
	}

	@Override
	public void invokeControlMethod(String key, String method, Object... args) {
		record("controlMethods", Map.of("key", key, "method", method, "args", args));
	}
}
