package kd.bos.abi.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.abi.plugin.appmenu.ABIPubAppMenuPlugin;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class FormPluginsTest {

    /**
     * The query every ABI portal URL carries with default language and skin, with path set to the
     * encoded context URL without its trailing slash.
     */
    private static final String ABI_QUERY = "?language=zh_CN&skin=ierp_%235582F3&path=http%3A%2F%2Fh%2Fierp";

    private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");

    @BeforeEach
    void setUp() {
        RequestContext.set(new RequestContext());
        System.setProperty("domain.contextUrl", "http://h/ierp/");
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("domain.contextUrl");
        System.clearProperty("account.session");
        System.clearProperty("tenant_abi.lapp.pc.navTabs");
    }

    /**
     * params is read as alternating name and value, so an odd length fails on the missing value.
     */
    private static FormView view(String pageId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return new FormView(pageId, parameter);
    }

    /**
     * Follows the host's call order, so the caption and iframe src are final when it returns.
     */
    private static FormView open(AbstractABISharedPlugin plugin, FormView view) {
        plugin.setView(view);
        plugin.preOpenForm(new PreOpenFormEventArgs(view.getFormShowParameter()));
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return view;
    }

    private static String src(FormView view) {
        return ((IFrame) view.getControl("iframeap")).getSrc();
    }

    @Test
    void iframePageBuildsSrcWithOneShotRedirect() {
        RequestContext.get().setCurrUserId(9101L);
        BusinessDataServiceHelper.put("bos_user", 9101L, new DynamicObject(Map.of("phone", "13900009101")));
        // A redirect target stored under the current user's phone number, which the first open
        // reads and encodes as redirectabi ("abi/x y" becomes abi%2Fx%20y).
        cache.put("abi_redirect_abi_handoff", "13900009101", "abi/x y", 0, TimeUnit.SECONDS);
        System.setProperty("account.session", "true");

        FormView first = open(new ABIIFramePlugin(), view("j1a", "title", "Sales Q1", "src", "#/report"));
        assertEquals("Sales Q1", first.getFormShowParameter().getCaption());
        // A hash-route src goes after the portal URL with kdcdc, and the page parameters are
        // appended after the route.
        assertEquals("http://h/ierp/abi/portal/abi_home.html" + ABI_QUERY + "&kdcdc=account#/report&pageId=j1a"
                + "&skin=ierp_%235582F3&title=Sales%20Q1&kdcdc=account&redirectabi=abi%2Fx%20y", src(first));

        FormView second = open(new ABIIFramePlugin(), view("j1b", "title", "T", "src", "http://h/abi/p.html"));
        // An absolute src is used as given, with only the page parameters added, and this second
        // URL carries no redirectabi.
        assertEquals("http://h/abi/p.html?pageId=j1b&skin=ierp_%235582F3&title=T&kdcdc=account", src(second));
    }

    @Test
    void mobileLinkageListHidesTitleAndJumpsOnce() {
        AppInfo app = new AppInfo();
        app.setId("j2app");
        app.setNumber("j2app");
        app.setName(LocaleString.fromMap(Map.of("zh_CN", "J2")));
        app.setHomeId("j2home");
        AppMetadataCache.putApp(app);
        BusinessDataServiceHelper.put("bos_formmeta", "j2home", new DynamicObject(Map.of("number", "j2_home")));
        ABIIFramePlugin plugin = new ABIIFramePlugin();
        FormView view = open(plugin, view("j2", "abiMobileLinkageList", "true",
                "bizUiId", "{\"System\":\"IERP\",\"FormId\":\"j2bill\",\"AppId\":\"j2app\"}",
                "foreignKeyMembersCachedId", "{\"members\":\"[7,8]\"}"));
        // afterBindData runs a second time, yet only one list is shown, so the jump happens once.
        plugin.afterBindData(new EventObject(view));

        assertFalse(view.getFormShowParameter().isShowTitle());
        assertFalse(view.getFormShowParameter().isShowClose());
        // No iframe src is set, because the view jumps to the bill list instead.
        assertNull(src(view));
        List<Object> shown = view.getRecords("formsShown");
        assertEquals(1, shown.size());
        ListShowParameter list = (ListShowParameter) shown.get(0);
        assertEquals("j2bill", list.getBillFormId());
        assertEquals(List.of(7L, 8L), list.getLinkQueryPkIdCollection());
    }

    @Test
    void lappMobileHome() {
        FormView view = open(new ABILappMobileHomePlugin(), view("j3", "from", "dd", "debug", "true"));
        assertEquals("ABI", view.getFormShowParameter().getCaption());
        assertEquals("http://h/ierp/abi/portal/abi_home.html" + ABI_QUERY
                + "&pageId=j3&from=dd&debug=true#/mobile-light-app", src(view));
    }

    @Test
    void lappPcHomeWithTenantNavTabs() {
        // The tenant's navTabs value is passed on, with its comma encoded as %2C.
        System.setProperty("tenant_abi.lapp.pc.navTabs", "xiaoK,mine");
        FormView view = open(new ABILappPcHomePlugin(), view("j4", "from", "pc"));
        assertEquals("ABI", view.getFormShowParameter().getCaption());
        assertEquals("http://h/ierp/abi/portal/abi_home.html" + ABI_QUERY
                + "&pageId=j4&from=pc&navTabs=xiaoK%2Cmine", src(view));
    }

    @Test
    void subjectEdit() {
        FormView view = open(new ABISubjectEditPlugin(), view("j5", "subjectId", "s1", "subjectName", "Sales", "spaceId", "sp"));
        assertEquals("ABI-编辑主题-Sales", view.getFormShowParameter().getCaption());
        // For theme editing, the route sits before the query, and the caption joins a fixed prefix
        // with the subject name.
        assertEquals("http://h/ierp/abi/portal/abi_home.html#/theme-edit" + ABI_QUERY
                + "&pageId=j5&spaceId=sp&subjectId=s1&subjectName=Sales", src(view));
    }

    @Test
    void subjectManageTopLevelOrNested() {
        FormView top = open(new ABISubjectManagePlugin(), view("j6a"));
        assertEquals("ABI", top.getFormShowParameter().getCaption());
        assertEquals("http://h/ierp/abi/portal/abi_home.html" + ABI_QUERY + "&pageId=j6a", src(top));

        // With a parent view, the page loads abi_apphome and closes itself instead of setting a
        // src.
        FormView nested = view("j6b");
        nested.setParentView(top);
        open(new ABISubjectManagePlugin(), nested);
        assertEquals(List.of("?formId=abi_apphome"), nested.getRecords("urls"));
        assertEquals(List.of("j6b"), nested.getRecords("closed"));
        assertNull(src(nested));
    }

    @Test
    void publishedChartAndDashboard() {
        FormView chart = open(new ABIPubAppMenuPlugin(), view("j7a", "publishRecordId", "r1", "recordType", "0", "caption", "C"));
        assertEquals("C", chart.getFormShowParameter().getCaption());
        // recordType 0 picks the chart entrance, and the caption comes from the caption parameter.
        assertEquals("http://h/ierp/abi/chartPublishViewEntrance.do" + ABI_QUERY + "&publishRecordId=r1&pageId=j7a", src(chart));
        FormView board = open(new ABIPubAppMenuPlugin(), view("j7b", "publishRecordId", "r2", "recordType", "1"));
        // recordType 1 picks the dashboard entrance.
        assertEquals("http://h/ierp/abi/dashboardPublishViewEntrance.do" + ABI_QUERY + "&publishRecordId=r2&pageId=j7b", src(board));
    }

    @Test
    void iframeControlMetaWithoutLoading() {
        FormView view = view("j8");
        ABIIFramePlugin plugin = new ABIIFramePlugin();
        plugin.setView(view);
        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(view.getFormShowParameter());
        plugin.loadCustomControlMetas(args);
        // Asks the host to show the iframe page without its loading indicator.
        assertEquals(List.of(Map.of("id", "abi_iframe_page", "noLoading", true)), args.getItems());
    }

    @Test
    void closeMarksPageClientsClosed() {
        // Two clients mapped to page j9, which closing should both mark.
        cache.addSetValues("abi.page.client.mapping.j9", new String[] { "j9c1", "j9c2" });
        ABIIFramePlugin plugin = new ABIIFramePlugin();
        FormView view = open(plugin, view("j9", "src", "http://h/abi/p.html"));
        plugin.beforeClosed(new BeforeClosedEvent(view));
        assertEquals("TRUE", cache.get("abi.client.j9c1", "client.closed.page.release"));
        assertEquals("TRUE", cache.get("abi.client.j9c2", "client.closed.page.release"));
        // Closing also empties the page's client mapping.
        assertArrayEquals(new String[0], cache.getSetValues("abi.page.client.mapping.j9"));
    }

    @Test
    void mobileLinkageListShowsFirstArrayValueOnlyWhenFlagged() {
        MobileLinkageListFormatPlugin plugin = new MobileLinkageListFormatPlugin();
        // With Boolean.TRUE the first array element is shown as its string value, so 5 becomes
        // "5".
        plugin.setView(view("j21a", ABIUtil.MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY, Boolean.TRUE));
        PackageDataEvent array = new PackageDataEvent(new Object[] { 5, "B" });
        plugin.packageData(array);
        assertEquals("5", array.getFormatValue());

        // The string "true" does not count as the flag, so the same array object is left as the
        // format value.
        plugin.setView(view("j21b", ABIUtil.MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY, "true"));
        Object[] values = { "A", "B" };
        PackageDataEvent unflagged = new PackageDataEvent(values);
        plugin.packageData(unflagged);
        assertEquals(values, unflagged.getFormatValue());
    }
}
