/*
 * Tests each iframe custom event that ABIIFramePlugin passes to its action handlers. fire() raises
 * the event from the iframeap control and returns the last form shown. For chooser events, close()
 * runs the close callback named on that form, with the given return data, and posted() reads the
 * last message sent back to iframeap. The tests check the chooser's settings, the content of the
 * posted message, and the records tabs leave in appsOpened. Apps and menus are registered in
 * AppMetadataCache, with home form metas in BusinessDataServiceHelper, before the events that look
 * them up.
 */
package kd.bos.abi.plugin.actionhandler;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.abi.plugin.ABIIFramePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ActionHandlersTest {

	/**
	 * A view with an abi_iframe_page form. Its app id may be null for events that do not need it.
	 */
	private static FormView view(String pageId, String appId) {
		FormShowParameter p = new FormShowParameter();
		p.setFormId("abi_iframe_page");
		p.setAppId(appId);
		return new FormView(pageId, p);
	}

	/** Fires the event on the page plug-in and returns the last form the view showed, if any. */
	private static FormShowParameter fire(FormView view, String event, String args) {
		ABIIFramePlugin plugin = new ABIIFramePlugin();
		plugin.setView(view);
		// Every event is raised on the iframeap control key, as the page sends it.
		plugin.customEvent(new CustomEventArgs(view, "iframeap", event, args));
		List<Object> shown = view.getRecords("formsShown");
		// Shown forms pile up on the view, so the newest one is the last in the list.
		return shown.isEmpty() ? null : (FormShowParameter) shown.get(shown.size() - 1);
	}

	/** Runs the close callback named by the shown form, as the host does. */
	private static void close(FormShowParameter shown, FormView view, Object returnData) throws Exception {
		// The callback class is loaded by name and built with its no-argument constructor. The
		// actionId is passed on so the callback can tell which chooser closed.
		ICloseCallBack callBack = (ICloseCallBack) Class.forName(shown.getCloseCallBack().getClassName())
				.getDeclaredConstructor().newInstance();
		callBack.closedCallBack(new ClosedCallBackEvent(view, shown.getCloseCallBack().getActionId(), returnData));
	}

	/** The last message posted to iframeap. */
	private static IFrameMessage posted(FormView view) {
		List<Object> calls = view.getRecords("controlMethods");
		// Only the newest call matters, because calls pile up across the closes in one test.
		Map<?, ?> call = (Map<?, ?>) calls.get(calls.size() - 1);
		assertEquals("iframeap", call.get("key"));
		assertEquals("postMessage", call.get("method"));
		return (IFrameMessage) ((Object[]) call.get("args"))[0];
	}

	private static ListSelectedRowCollection rows(Object pk, String number, String name) {
		ListSelectedRow row = new ListSelectedRow();
		row.setPrimaryKeyValue(pk);
		row.setNumber(number);
		row.setName(name);
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		rows.add(row);
		return rows;
	}

	/**
	 * Registers an app whose number is id_num, whose zh_CN name is "id name", and whose home form
	 * meta has number id_home.
	 */
	private static void app(String id) {
		AppInfo app = new AppInfo();
		app.setId(id);
		app.setNumber(id + "_num");
		app.setName(LocaleString.fromMap(Map.of("zh_CN", id + " name")));
		app.setHomeId(id + "home");
		AppMetadataCache.putApp(app);
		BusinessDataServiceHelper.put("bos_formmeta", id + "home", new DynamicObject(Map.of("number", id + "_home")));
	}

	@Test
	public void appChooserPostsChosenApp() throws Exception {
		app("ah12app");
		FormView view = view("ah12", null);
		ListShowParameter shown = (ListShowParameter) fire(view, "openAppChooseForm", "{\"appId\":\"ah12app\"}");
		assertEquals("bos_devp_apptreelistf7", shown.getFormId());
		// The appId from the event arguments is preselected in a single-select modal.
		assertEquals("ah12app", shown.getSelectedRow());
		assertFalse(shown.isMultiSelect());
		assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
		close(shown, view, rows(1201L, "ah12app_num", null));
		IFrameMessage message = posted(view);
		assertEquals("openAppChooseForm", message.getType());
		// The chosen row's primary key is posted as a string ("1201"), and the name comes from app
		// metadata.
		assertEquals(Map.of("appId", "1201", "appName", "ah12app name", "appNumber", "ah12app_num", "pageId", "ah12"),
				message.getContent());
	}

	@Test
	public void appMenuChooserPostsByLevel() throws Exception {
		FormView view = view("ah13", null);
		FormShowParameter shown = fire(view, "openAppMenuForm", "{}");
		assertEquals("bos_devp_choosemenu", shown.getFormId());
		Map<String, Object> rs = new java.util.HashMap<>();
		for (String k : new String[] { "cloudid", "cloudnumber", "cloudname", "appid", "appnumber", "appname",
				"menuid", "menunumber", "menuname", "menuid2", "menunumber2", "menuname2" }) {
			rs.put(k, k + "-v");
		}
		// Each deeper level adds one menu's id, number and name: appnode gives 8 keys, FirMenuNode
		// 11, secmenunode 14, and pageId is always included.
		String[] levels = { "appnode", "FirMenuNode", "secmenunode" };
		int[] sizes = { 8, 11, 14 };
		for (int i = 0; i < levels.length; i++) {
			rs.put("level", levels[i]);
			close(shown, view, rs);
			Map<?, ?> content = (Map<?, ?>) posted(view).getContent();
			assertEquals(sizes[i], content.size(), levels[i]);
			assertEquals("appname-v", content.get("appName"));
			assertEquals("ah13", content.get("pageId"));
		}
		assertEquals("menuname2-v", ((Map<?, ?>) posted(view).getContent()).get("appMenuName2"));

		rs.put("level", "thirdnode");
		// An unknown level posts only pageId and adds a notification.
		close(shown, view, rs);
		assertEquals(Map.of("pageId", "ah13"), posted(view).getContent());
		assertEquals(1, view.getRecords("notifications").size());

		// Return data without the name fields posts nothing, because controlMethods stays at 4
		// from the earlier closes. It only adds a tip.
		close(shown, view, Map.of("level", "appnode", "appid", "x"));
		assertEquals(4, view.getRecords("controlMethods").size());
		assertEquals(2, view.getRecords("notifications").size());
		assertTrue(((String) view.getRecords("notifications").get(1)).startsWith("tip: "));
	}

	@Test
	public void rolePickerPostsConfirmOrCancel() throws Exception {
		FormView view = view("ah14", null);
		ListShowParameter shown = (ListShowParameter) fire(view, "openRoleForm", "[11,12]");
		assertEquals("perm_role", shown.getBillFormId());
		// The JSON array arguments become the preselected rows of a multi-select role list
		// filtered on enable.
		assertArrayEquals(new Object[] { 11, 12 }, shown.getSelectedRows());
		assertTrue(shown.isMultiSelect());
		assertEquals("enable", shown.getListFilterParameter().getQFilters().get(0).getProperty());
		close(shown, view, rows(11L, null, "R1"));
		IFrameMessage message = posted(view);
		assertEquals("perm_role", message.getType());
		assertEquals("ah14", message.getOrigin());
		// Confirm maps each chosen primary key to its name, and the message's origin is the page
		// id.
		assertEquals(Map.of("operation", "confirm", "selecteds", Map.of(11L, "R1"), "pageId", "ah14"), message.getContent());
		// Null return data posts cancel.
		close(shown, view, null);
		assertEquals(Map.of("operation", "cancel", "pageId", "ah14"), posted(view).getContent());
	}

	@Test
	public void userPickerPostsChosenUsers() throws Exception {
		FormView view = view("ah15", null);
		ListShowParameter shown = (ListShowParameter) fire(view, "openUserForm",
				"{\"isSingle\":true,\"isShowDisabledFilter\":true,\"arrUserId\":[21,22]}");
		assertEquals("bos_user", shown.getBillFormId());
		assertFalse(shown.isMultiSelect());
		assertTrue(shown.isF7ClickByFilter());
		assertArrayEquals(new Object[] { 21, 22 }, shown.getSelectedRows());
		assertEquals("all", shown.getCustomParam("externalUserType"));
		close(shown, view, rows(21L, null, "U1"));
		IFrameMessage message = posted(view);
		assertEquals("bos_user", message.getType());
		assertEquals("ah15", message.getOrigin());
		assertEquals(Map.of("operation", "confirm", "selecteds", Map.of(21L, "U1"), "pageId", "ah15"), message.getContent());
	}

	@Test
	public void openTabOpensIframePageOrBillList() {
		app("ah16app");
		FormView view = view("ah16", "ah16app");
		fire(view, "openTab", "{\"url\":\"/abi/x\",\"title\":\"T\"}");
		fire(view, "openTab", "{\"url\":\"/abi/x\",\"title\":\"T\",\"markId\":\"m16\"}");
		fire(view, "openTab", "{\"openBillList\":true,\"formId\":\"bd_16\"}");
		List<Object> opened = view.getRecords("appsOpened");
		Map<?, ?> page = (Map<?, ?>) opened.get(0);
		assertEquals("ah16app", page.get("appId"));
		// With no markId the tab is marked by the Base64 of the URL, so opening the same URL again
		// reuses its mark.
		assertEquals(Base64.getEncoder().encodeToString("/abi/x".getBytes()), page.get("markId"));
		Map<?, ?> map = (Map<?, ?>) page.get("map");
		assertEquals("abi_iframe_page", map.get("formnumber"));
		assertEquals("ah16app_home", map.get("appmainnumber"));
		assertTrue(((String) map.get("parameter")).contains("\"src\":\"/abi/x\""));
		// An explicit markId is used as given.
		assertEquals("m16", ((Map<?, ?>) opened.get(1)).get("markId"));
		Map<?, ?> list = (Map<?, ?>) opened.get(2);
		// openBillList opens a list tab marked by its formId.
		assertEquals("bd_16", list.get("markId"));
		assertEquals("ListShowParameter", ((Map<?, ?>) list.get("map")).get("parametertype"));
	}

	@Test
	public void activeTabPostsDataAndActivatesAppTab() {
		FormView view = view("ah17", "ah17app");
		view.setMainView(view("ah17main", null));
		// The target page id is the app id followed by the main view's page id.
		FormView target = view("ah17appah17main", null);
		Tab tab = new Tab("_submaintab_");
		target.addControl(tab);
		fire(view, "activeTab", "{\"data\":{\"msgType\":\"refresh\",\"x\":1}}");
		IFrameMessage message = posted(target);
		assertEquals("refresh", message.getType());
		assertEquals("ah17appah17main", ((Map<?, ?>) message.getContent()).get("pageId"));
		assertEquals(1, ((Map<?, ?>) message.getContent()).get("x"));
		// The message gets the target's pageId, the app tab is switched, and a sendFormAction for
		// the target is recorded.
		assertEquals("appmiantab", tab.getActiveTab());
		assertEquals(Map.of("a", "sendFormAction", "p", "ah17appah17main"), view.getRecords("actions").get(0));

		// An activePageId with no matching view sends nothing more.
		fire(view, "activeTab", "{\"activePageId\":\"ah17closed\",\"data\":{\"msgType\":\"refresh\"}}");
		assertEquals(1, view.getRecords("actions").size());
	}

	@Test
	public void menuIdOpensAppMenu() {
		AppMenuInfo menu = new AppMenuInfo();
		menu.setId("m18");
		menu.setAppId("ah18app");
		menu.setFormId("bd_18");
		menu.setMenuType("page");
		menu.setParamType("ListShowParameter");
		menu.setParams("{\"k\":\"v\"}");
		AppMetadataCache.putMenu(menu);
		FormView view = view("ah18", "ah18app");
		fire(view, "openNewTabWithMenuId", "{\"menuId\":\"m18\"}");
		Map<?, ?> opened = (Map<?, ?>) view.getRecords("appsOpened").get(0);
		assertEquals("ah18app", opened.get("appId"));
		assertEquals("m18", opened.get("markId"));
		Map<?, ?> map = (Map<?, ?>) opened.get("map");
		assertEquals("bd_18", map.get("formnumber"));
		// The menu's params JSON string is parsed into a map.
		assertEquals(Map.of("k", "v"), map.get("parameter"));
	}

	@Test
	public void formIdOpensListTab() {
		app("ah19app");
		FormView view = view("ah19", null);
		fire(view, "openNewTabWithFormId", "{\"appId\":\"ah19app\",\"formId\":\"bd_19\"}");
		Map<?, ?> opened = (Map<?, ?>) view.getRecords("appsOpened").get(0);
		assertEquals("bd_19", opened.get("markId"));
		assertEquals("bd_19", ((Map<?, ?>) opened.get("map")).get("formnumber"));
		// The form opens as a list tab marked by its formId.
		assertEquals("ListShowParameter", ((Map<?, ?>) opened.get("map")).get("parametertype"));
	}

	@Test
	public void newWindowGetsParamsAndNoTrayMenuUnlessSet() {
		FormView view = view("ah20", null);
		FormShowParameter shown = fire(view, "openNewWinWithFormId", "{\"formId\":\"bd_20\",\"params\":\"{\\\"a\\\":\\\"1\\\"}\"}");
		assertEquals("bd_20", shown.getFormId());
		assertEquals(ShowType.NewWindow, shown.getOpenStyle().getShowType());
		// The params JSON string becomes custom parameters, and showTrayMenu defaults to "false".
		assertEquals(Map.of("a", "1", "showTrayMenu", "false"), shown.getCustomParams());
		shown = fire(view, "openNewWinWithFormId", "{\"formId\":\"bd_20\",\"params\":\"{\\\"showTrayMenu\\\":\\\"true\\\"}\"}");
		// A given showTrayMenu value is kept.
		assertEquals("true", shown.getCustomParam("showTrayMenu"));
	}

	@Test
	public void unknownEventIsNotDispatched() {
		FormView view = view("ah-unknown", null);
		// An unknown event returns false and leaves the view without any records.
		assertFalse(ABIActionDispatcher.dispatch(new CustomEventArgs(view, "iframeap", "noSuchEvent", "{}"), view));
		assertTrue(view.getRecords().isEmpty());
	}
}
