// Stand-in for the host platform: the cross-app service call: FormService.invokeAction runs a control method on an open page.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;

public class DispatchServiceHelper {

	/** args: pageId, control key, method name, the method's arguments; returns the client actions the call left, as JSON. */
	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) throws Exception {
		FormView view = (FormView) SessionManager.getCurrent().getView((String) args[0]);
		Control control = view == null ? null : view.getControl((String) args[1]);
		if (control == null) {
			throw new IllegalArgumentException("no control " + args[1] + " on page " + args[0] + " of app " + appId);
		}
		Object[] methodArgs = (Object[]) args[3];
		int before = view.getRecords("actions").size();
		for (Method method : control.getClass().getMethods()) {
			if (method.getName().equals(args[2]) && method.getParameterCount() == methodArgs.length) {
				method.invoke(control, methodArgs);
				List<Object> actions = view.getRecords("actions");
				return JSON.toJSONString(actions.subList(before, actions.size()));
			}
		}
		throw new NoSuchMethodException(args[2] + " on control " + args[1]);
	}
}
