// Stand-in for the host platform: what a form is opened with; its JSON round-trips through fastjson with its class.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

	private static final String CLASS_KEY = "showParameterClass";

	private String formId;
	private String appId;
	private String caption;
	private String rootPageId;
	private boolean showTitle = true;
	private boolean showClose = true;
	private OperationStatus status;
	private OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	private Map<String, Object> customParams = new HashMap<>();

	public static String toJsonString(FormShowParameter parameter) {
		JSONObject json = (JSONObject) JSON.toJSON(parameter);
		json.put(CLASS_KEY, parameter.getClass().getName());
		return json.toJSONString();
	}

	public static FormShowParameter fromJsonString(String text) {
		JSONObject json = JSON.parseObject(text);
		try {
			return (FormShowParameter) json.toJavaObject(Class.forName(json.getString(CLASS_KEY)));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object getCustomParam(String key) {
		return customParams == null ? null : customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public String getFormId() { return formId; }
	public void setFormId(String formId) { this.formId = formId; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getCaption() { return caption; }
	public void setCaption(String caption) { this.caption = caption; }
	public String getRootPageId() { return rootPageId; }
	public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
	public boolean isShowTitle() { return showTitle; }
	public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }
	public boolean isShowClose() { return showClose; }
	public void setShowClose(boolean showClose) { this.showClose = showClose; }
	public OperationStatus getStatus() { return status; }
	public void setStatus(OperationStatus status) { this.status = status; }
	public OpenStyle getOpenStyle() { return openStyle; }
	public void setOpenStyle(OpenStyle openStyle) { this.openStyle = openStyle; }
	public CloseCallBack getCloseCallBack() { return closeCallBack; }
	public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
	public Map<String, Object> getCustomParams() { return customParams; }
	public void setCustomParams(Map<String, Object> customParams) { this.customParams = customParams; }
}
