/*
 * Tests ABIUtil's URL building, app and form opening, and ClientManager's cache marking. Views
 * record what they would do under named lists (notifications, appsOpened, formsShown, actions),
 * and the assertions read those lists back. Each test starts with an empty RequestContext, sets
 * the system properties it needs, and has them cleared afterwards, because those properties are
 * JVM-wide.
 */
package kd.bos.abi.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ABIUtilTest {

    /**
     * Gives each test a fresh context, so a user id or account id set in one test does not change
     * URLs in the next.
     */
    @BeforeEach
    void setUp() {
        RequestContext.set(new RequestContext());
    }

    /**
     * Without this, domain.contextUrl or account.session left by one test would change the URLs
     * other tests build.
     */
    @AfterEach
    void tearDown() {
        System.clearProperty("domain.contextUrl");
        System.clearProperty("account.session");
        System.clearProperty("clusterName");
    }

    /**
     * Registers an app whose id, number and zh_CN name are all the id. A blank homeId gives an app
     * whose home page is not configured.
     */
    private static void app(String id, String homeId) {
        AppInfo app = new AppInfo();
        app.setId(id);
        app.setNumber(id);
        app.setName(LocaleString.fromMap(Map.of("zh_CN", id)));
        app.setHomeId(homeId);
        AppMetadataCache.putApp(app);
    }

    private static FormView view(String pageId, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(pageId, parameter);
    }

    @Test
    void urlBuilding() {
        // Encodes space as %20 and escapes plus and hash. It adds "?" because the URL has no query
        // yet.
        assertEquals("u?k=a%20b%2Bc%23d", ABIUtil.appendParamToUrl("u", "k", "a b+c#d"));
        // Joins with "&" because the URL already has a query.
        assertEquals("u?x=1&k=v", ABIUtil.appendParamToUrl("u?x=1", "k", "v"));
        // A blank or null value leaves the URL unchanged.
        assertEquals("u", ABIUtil.appendParamToUrl("u", "k", " "));
        assertEquals("u", ABIUtil.appendParamToUrl("u", "k", null));

        // Without domain.contextUrl the base URL is unknown, so it throws.
        assertThrows(KDException.class, () -> ABIUtil.getABIURL("/abi/p"));
        System.setProperty("domain.contextUrl", "http://h/ctx/");
        // The context URL's trailing slash merges with the leading slash of the path. The defaults
        // are language zh_CN and skin ierp_#5582F3, with # encoded as %23. path is the context URL
        // without its trailing slash.
        assertEquals("http://h/ctx/abi/p?language=zh_CN&skin=ierp_%235582F3&path=http%3A%2F%2Fh%2Fctx",
                ABIUtil.getABIURL("/abi/p"));

        // With account sessions on, kdcdc carries the encoded account id "acc 1", and the skin
        // comes from the user's themeColor after trimming: " #112233 " becomes %23112233.
        System.setProperty("account.session", "true");
        RequestContext.get().setAccountId("acc 1");
        RequestContext.get().setCurrUserId(9201L);
        BusinessDataServiceHelper.put("bos_user", 9201L, new DynamicObject(Map.of("themeColor", " #112233 ")));
        assertEquals("http://h/ctx/abi/p?x=1&language=zh_CN&skin=ierp_%23112233&path=http%3A%2F%2Fh%2Fctx&kdcdc=acc%201",
                ABIUtil.getABIURL("/abi/p?x=1"));
    }

    @Test
    void openingAppsChecksAppHomeAndPlace() {
        FormView view = view("ou1", "bill");
        Map<String, Object> parameter = new HashMap<>();
        // These three calls each fail in a different way: an unknown app gives an error that names
        // it, a blank home page gives the first tip, and a home id with no bos_formmeta row gives
        // the second tip.
        ABIUtil.openTab("ouMissing", "m", "f", "FormShowParameter", parameter, view);
        app("ouNoHome", " ");
        ABIUtil.openLinkageEditTab("ouNoHome", "1", "f", "FormShowParameter", parameter, view);
        app("ouNoMeta", "ouNoMetaHome");
        ABIUtil.openLinkageListTab("ouNoMeta", "m", "f", "ListShowParameter", parameter, view);
        List<Object> notes = view.getRecords("notifications");
        assertEquals(3, notes.size());
        assertTrue(((String) notes.get(0)).startsWith("error: ") && ((String) notes.get(0)).contains("ouMissing"));
        assertEquals("tip: 应用首页没有配置，请配置后再试！", notes.get(1));
        assertEquals("tip: 应用首页页面不存在！", notes.get(2));
        // None of the failures opens an app or shows a form.
        assertTrue(view.getRecords("appsOpened").isEmpty() && view.getRecords("formsShown").isEmpty());

        app("ouApp", "ouHome");
        // Registering a form meta for the home id lets the app open, and its number becomes
        // appmainnumber.
        BusinessDataServiceHelper.put("bos_formmeta", "ouHome", new DynamicObject(Map.of("number", "ou_home")));
        FormView desk = view("ou2", "bill");
        desk.setMainView(view("ou2main", "pc_main_console"));
        ABIUtil.openLinkageListTab("ouApp", "m2", "f", "ListShowParameter", parameter, desk);
        ABIUtil.openLinkageEditTab("ouApp", "5", "f", "FormShowParameter", parameter, desk);
        List<Object> opened = desk.getRecords("appsOpened");
        assertEquals(2, opened.size());
        Map<?, ?> list = (Map<?, ?>) opened.get(0);
        assertEquals("m2", list.get("markId"));
        assertEquals("ou_home", ((Map<?, ?>) list.get("map")).get("appmainnumber"));
        // The edit tab opens without a markId, while the list tab keeps the one it was given.
        assertNull(((Map<?, ?>) opened.get(1)).get("markId"));
        BillShowParameter bill = (BillShowParameter) desk.getRecords("formsShown").get(0);
        // The bill opens as a main new tab because the desk's main view is pc_main_console.
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());

        FormView other = view("ou3", "bill");
        ABIUtil.openLinkageEditTab("ouApp", "6", "f", "FormShowParameter", parameter, other);
        // A view with no such main view opens the form as a modal.
        assertEquals(ShowType.Modal, ((FormShowParameter) other.getRecords("formsShown").get(0)).getOpenStyle().getShowType());
        parameter.put("linkQueryPkIds", List.of(1L));
        // With the mobile flag the list replaces the home page, gets the value-only custom
        // parameter, and registers the format plug-in exactly once.
        ABIUtil.openLinkageListTab("ouApp", "m3", "f", "ListShowParameter", parameter, desk, true);
        ListShowParameter mobile = (ListShowParameter) desk.getRecords("formsShown").get(1);
        assertEquals(ShowType.ReplaceHomePage, mobile.getOpenStyle().getShowType());
        assertEquals(Boolean.TRUE, mobile.getCustomParam(ABIUtil.MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY));
        assertEquals(1, mobile.getFormConfig().getPlugins().stream()
                .filter(p -> MobileLinkageListFormatPlugin.class.getName().equals(p.getClassName())).count());
        // Neither the modal nor the mobile list adds to appsOpened, so the desk keeps only its two
        // earlier entries.
        assertTrue(other.getRecords("appsOpened").isEmpty());
        assertEquals(2, desk.getRecords("appsOpened").size());
    }

    @Test
    void showFormDirectlyOrAsReturnData() {
        FormView target = view("sf-target", "t");
        FormView view = view("sf-view", "v");
        FormShowParameter shown = new FormShowParameter();
        shown.setFormId("linked");

        // Without the method-invoke flag in the page cache, the form is serialized into a
        // setReturnData action and the target shows nothing.
        ABIUtil.showForm("sf-target", view, shown);
        Map<?, ?> action = (Map<?, ?>) view.getRecords("actions").get(0);
        assertEquals("setReturnData", action.get("a"));
        assertEquals("linked", FormShowParameter.fromJsonString((String) ((List<?>) action.get("p")).get(0)).getFormId());
        assertTrue(target.getRecords("formsShown").isEmpty());

        view.getPageCache().put(ABIUtil.FIRE_ABI_LINKAGE_BY_METHOD_INVOKE, "true");
        // With the flag set to "true", the target view shows the form itself and no new action is
        // recorded.
        ABIUtil.showForm("sf-target", view, shown);
        assertEquals(List.of(shown), target.getRecords("formsShown"));
        assertEquals(1, view.getRecords("actions").size());
    }

    @Test
    void clientManagerKeysAndNoOps() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");
        System.setProperty("clusterName", "cl");
        // The mapping key starts with the clusterName property, and each client listed in it is
        // marked closed under its own key with the same prefix.
        cache.addSetValues("cl.abi.page.client.mapping.cm1", new String[] { "cm1c" });
        ClientManager.setClientsClosed("cm1");
        assertEquals("TRUE", cache.get("cl.abi.client.cm1c", "client.closed.page.release"));
        // The same key without the cluster prefix is not written.
        assertNull(cache.get("abi.client.cm1c", "client.closed.page.release"));

        cache.addSetValues("cl.abi.page.client.mapping. ", new String[] { "cm2c" });
        // A blank, null or unmapped page id does nothing.
        ClientManager.setClientsClosed(" ");
        ClientManager.setClientsClosed(null);
        ClientManager.setClientsClosed("cmEmpty");
        assertNull(cache.get("cl.abi.client.cm2c", "client.closed.page.release"));
        // The mapping stored under a blank page id still holds its one client, so a blank id is
        // never looked up.
        assertEquals(1, cache.getSetValues("cl.abi.page.client.mapping. ").length);
    }
}
