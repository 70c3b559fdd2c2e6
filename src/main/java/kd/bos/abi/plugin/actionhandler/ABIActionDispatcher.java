/*
 * Routes custom form events to handlers by event name. A static map from each handler's action
 * name to its instance is filled once when the class loads. dispatch looks up the event name, runs
 * the matching handler, and reports whether one was found.
 */
package kd.bos.abi.plugin.actionhandler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public class ABIActionDispatcher
{
	private static Map<String, IABIActionHandler> handlersMap = new HashMap<>();

	static {
		regist(new LinkageJumpActionHandler());
		regist(new OpenAppChooseFormActionHandler());
		regist(new OpenAppMenuFormActionHandler());
		regist(new OpenRoleFormActionHandler());
		regist(new OpenTabActionHandler());
		regist(new OpenUserFormActionHandler());
		regist(new ActiveTabActionHandler());
		regist(new OpenTabWithMenuIdActionHandler());
		regist(new OpenTabWithFormIdActionHandler());
		regist(new OpenNewWinWithFormIdActionHandler());
	}

	public static void regist(IABIActionHandler actionHandler) {
		// A later handler with the same action name replaces the earlier one in the map.
		handlersMap.put(actionHandler.getActionName(), actionHandler);
	}

	public static boolean dispatch(CustomEventArgs e, IFormView view) {
		String eventName = e.getEventName();

		IABIActionHandler actionHandler = handlersMap.get(eventName);
		if (actionHandler != null) {
			actionHandler.handle(e, view);
			return true;
		}
		return false;
	}
}
