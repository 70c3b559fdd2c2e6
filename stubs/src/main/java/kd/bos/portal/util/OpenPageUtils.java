// Stand-in for the host platform: opens an app's page; records the app opened on the calling view.
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.FormView;

public class OpenPageUtils {

	public static void openApp(String appId, String markId, Map<String, Object> map, IFormView view) {
		Map<String, Object> opened = new HashMap<>(map);
		opened.remove("view");
		Map<String, Object> app = new HashMap<>();
		app.put("appId", appId);
		app.put("markId", markId);
		app.put("map", opened);
		((FormView) view).record("appsOpened", app);
	}
}
