/*
 * Fires the iframe plugin's linkage-jump custom event at in-memory form views and checks the show
 * parameters and opened apps that the views record. Payloads are built by args and delivered by
 * jump. The app helper registers the app and home form that IERP jumps resolve. Tests share the
 * request context and cache, so the mobile case restores the HTML type afterwards.
 */
package kd.bos.abi.plugin.actionhandler;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.abi.plugin.ABIIFramePlugin;
import kd.bos.abi.plugin.MobileLinkageListFormatPlugin;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.QingAnalysisControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.login.enums.HtmlTypeEnum;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class LinkageJumpActionHandlerTest {

	private static FormView view(String pageId, String formId) {
		FormShowParameter p = new FormShowParameter();
		p.setFormId(formId);
		return new FormView(pageId, p);
	}

	/**
	 * A new plugin is bound for each jump, so only the view's records and the shared caches carry
	 * state between calls.
	 */
	private static void jump(FormView view, String args) {
		ABIIFramePlugin plugin = new ABIIFramePlugin();
		plugin.setView(view);
		plugin.customEvent(new CustomEventArgs(view, "iframeap", "linkageJump", args));
	}

	/**
	 * The more argument is appended at top level after the members object, and it must start with
	 * a comma when it is not empty. For example, args("\"A\":1", "\"m\":2", ",\"b\":true") gives
	 * {"bizUiId":{"A":1},"foreignKeyMembersCachedId":{"m":2},"b":true}.
	 */
	private static String args(String bizUiId, String members, String more) {
		return "{\"bizUiId\":{" + bizUiId + "},\"foreignKeyMembersCachedId\":{" + members + "}" + more + "}";
	}

	/** An app whose id has no lowercase letter, so the jump uses its number. */
	private static void app() {
		AppInfo app = new AppInfo();
		app.setId("LK10APP");
		app.setNumber("lk10_app");
		app.setName(LocaleString.fromMap(Map.of("zh_CN", "Linkage")));
		app.setHomeId("lk10home");
		AppMetadataCache.putApp(app);
		// The jump reads this record's number as the app's home form number, which it reports as
		// appmainnumber.
		BusinessDataServiceHelper.put("bos_formmeta", "lk10home", new DynamicObject(Map.of("number", "lk10_home")));
	}

	@Test
	public void generalJumpOpensEditTabListTabOrMobileList() {
		app();
		FormView view = view("lk10-page", "abi_iframe_page");
		view.setMainView(view("lk10-main", "pc_main_console"));
		String ierp = "\"System\":\"IERP\",\"FormId\":\"bd_lk\",\"AppId\":\"LK10APP\"";

		// With bEditUi, the first member (1 of [1,2]) becomes the bill's key. The bill opens for
		// editing on a new main tab after the app is opened by its number without a markId.
		jump(view, args(ierp, "\"members\":\"[1,2]\"", ",\"bEditUi\":true"));
		Map<?, ?> opened = (Map<?, ?>) view.getRecords("appsOpened").get(0);
		assertEquals("lk10_app", opened.get("appId"));
		assertNull(opened.get("markId"));
		assertEquals("lk10_home", ((Map<?, ?>) opened.get("map")).get("appmainnumber"));
		BillShowParameter bill = (BillShowParameter) view.getRecords("formsShown").get(0);
		assertEquals("1", bill.getPkId());
		assertEquals("bd_lk", bill.getFormId());
		assertEquals(OperationStatus.EDIT, bill.getStatus());
		assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());

		// Without bEditUi, the ids travel inside the opened app's serialized ListShowParameter. No
		// form is shown directly, so formsShown stays at one.
		jump(view, args(ierp, "\"members\":\"[1,2]\"", ""));
		opened = (Map<?, ?>) view.getRecords("appsOpened").get(1);
		assertNotNull(opened.get("markId"));
		Map<?, ?> map = (Map<?, ?>) opened.get("map");
		assertEquals("ListShowParameter", map.get("parametertype"));
		assertEquals("{\"linkQueryPkIds\":[1,2]}", map.get("parameter"));
		assertEquals(1, view.getRecords("formsShown").size());

		// The HTML type is reset in finally so that later jumps and tests run as PC again.
		RequestContext.get().setHtmlType(HtmlTypeEnum.MOBILE);
		try {
			jump(view, args(ierp, "\"members\":\"[1,2]\"", ",\"pkDataType\":\"String\""));
		} finally {
			RequestContext.get().setHtmlType(HtmlTypeEnum.PC);
		}
		// On mobile no app is opened. The list replaces the home page, pkDataType String keeps the
		// ids as strings, and the mobile format plugin is registered first.
		assertEquals(2, view.getRecords("appsOpened").size());
		ListShowParameter list = (ListShowParameter) view.getRecords("formsShown").get(1);
		assertEquals(ShowType.ReplaceHomePage, list.getOpenStyle().getShowType());
		assertEquals(List.of("1", "2"), list.getLinkQueryPkIdCollection());
		assertEquals(Boolean.TRUE, list.getCustomParam("mobileLinkageListFormatValueOnly"));
		assertEquals(MobileLinkageListFormatPlugin.class.getName(), list.getFormConfig().getPlugins().get(0).getClassName());
	}

	@Test
	public void dynamicJumpFiresLocalControlOrRemotePage() {
		String dyn = "\"CtrKey\":\"qa11\",\"FormId\":\"bd_dyn\",\"AppId\":\"app11\"";
		FormView local = view("lk11-local", "abi_iframe_page");
		local.addControl(new QingAnalysisControl("qa11"));
		jump(local, args(dyn, "\"members\":\"[3,4]\"", ""));
		ListShowParameter shown = (ListShowParameter) local.getRecords("formsShown").get(0);
		assertEquals("bd_dyn", shown.getBillFormId());
		assertEquals(List.of("3", "4"), shown.getLinkQueryPkIdCollection());
		// The page that owns control qa11 shows the list itself and records no actions.
		assertTrue(local.getRecords("actions").isEmpty());

		FormView remote = view("lk11-remote", "abi_iframe_page");
		remote.addControl(new QingAnalysisControl("qa11"));
		FormView caller = view("lk11-caller", "abi_iframe_page");
		// With pageId set, the list is still recorded on the calling view. It keeps app11 from
		// bizUiId rather than the payload's appId, and the named page records nothing.
		jump(caller, args(dyn, "\"members\":\"[3,4]\"", ",\"pageId\":\"lk11-remote\",\"appId\":\"remoteApp\""));
		shown = (ListShowParameter) caller.getRecords("formsShown").get(0);
		assertEquals("bd_dyn", shown.getBillFormId());
		assertEquals("app11", shown.getAppId());
		assertEquals(List.of("3", "4"), shown.getLinkQueryPkIdCollection());
		assertTrue(remote.getRecords("formsShown").isEmpty());
	}

	@Test
	public void stringMembersSkipUnparsableAndStoredMembersAreReadOnce() {
		app();
		FormView view = view("lk-members", "abi_iframe_page");
		String ierp = "\"System\":\"IERP\",\"FormId\":\"bd_lk\",\"AppId\":\"LK10APP\"";
		// String members are parsed to longs and unparsable ones are dropped, so 7, x, 8 yields
		// [7, 8]. Because this view has no main view, the list opens modally.
		jump(view, args(ierp, "\"members\":\"[\\\"7\\\",\\\"x\\\",\\\"8\\\"]\"", ""));
		ListShowParameter list = (ListShowParameter) view.getRecords("formsShown").get(0);
		assertEquals(ShowType.Modal, list.getOpenStyle().getShowType());
		assertEquals(List.of(7L, 8L), list.getCustomParam("linkQueryPkIds"));

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");
		// Stored members are read from this cache type and key and then removed, so each stored
		// entry is consumed once.
		String type = "abi." + RequestContext.get().getGlobalSessionId();
		cache.put(type, "lk-stored", "[5]", 0, TimeUnit.SECONDS);
		jump(view, args(ierp, "\"isStoredMember\":\"true\",\"members\":\"lk-stored\"", ""));
		list = (ListShowParameter) view.getRecords("formsShown").get(1);
		assertEquals(List.of(5L), list.getCustomParam("linkQueryPkIds"));
		assertNull(cache.get(type, "lk-stored"));
	}

	@Test
	public void otherSystemOrMissingRemotePageOpensNothing() {
		FormView view = view("lk-nothing", "abi_iframe_page");
		// A System other than IERP, and a pageId that names no page, both leave the view with no
		// records at all.
		jump(view, args("\"System\":\"EAS\",\"FormId\":\"bd_lk\",\"AppId\":\"LK10APP\"", "\"members\":\"[1]\"", ""));
		jump(view, args("\"CtrKey\":\"qa11\",\"FormId\":\"bd_dyn\"", "\"members\":\"[1]\"",
				",\"pageId\":\"lk-no-such-page\",\"appId\":\"remoteApp\""));
		assertTrue(view.getRecords().isEmpty());
	}
}
