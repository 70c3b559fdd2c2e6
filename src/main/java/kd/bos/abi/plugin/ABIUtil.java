/*
 * Builds the URL of the ABI web app with language, skin, path and account query parameters, loads
 * it into an iframe control, and opens app tabs, bill forms and linkage lists from a form view.
 * Every opening path first runs beforeJump. It resolves the app's runtime info, its configured
 * home page id and that page's metadata number. Any miss shows a notification and stops the open.
 * On success the same map also receives the view, form number, parameter type and JSON-serialized
 * parameters, and OpenPageUtils.openApp consumes that map.
 */
package kd.bos.abi.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.lang.Lang;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionKeys;
import kd.bos.url.UrlService;

public class ABIUtil {

	private static final Log logger = LogFactory.getLog(ABIUtil.class);

	public static final String ABI_IFRAME_PAGE = "abi_iframe_page";

	/**
	 * abi联动方式,方法调用
	 */
	public static final String FIRE_ABI_LINKAGE_BY_METHOD_INVOKE = "fireABILinkageByMethodInvoke";

	/**
	 * 移动端联动列表仅格式化显示值
	 */
	public static final String MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY = "mobileLinkageListFormatValueOnly";

	public static String getABITheme() {
		RequestContext requestContext = RequestContext.get();
		Long userID = requestContext.getCurrUserId();
		Map<String, Object> result = UserServiceHelper.getUserThemeNumAndVerNew(userID);
		Map<String,Object> content = (Map<String, Object>) result.get("content");
		Map<String,Object> theme = (Map<String, Object>) content.get("theme");
		String themeColor = null;
		if(null!=theme && theme.get("@theme-color")!=null)
			themeColor = (String) theme.get("@theme-color");
		else
			themeColor = "#5582F3";
		// Example: with the default color this returns "ierp_#5582F3", which appendParamToUrl
		// later encodes as skin=ierp_%235582F3.
		return "ierp_"+themeColor.trim();
	}

	/**
	 * ABI应用的URL地址
	 *
	 * @param url
	 * @return
	 */
	public static String getABIURL(String url)
	{
		String sParamPathPrefix = UrlService.getDomainContextUrl();
		if(sParamPathPrefix == null){
			// A missing domain context URL is a configuration error, so building any ABI URL fails
			// fast instead of producing a relative link.
			throw new KDException(BosErrorCode.zookeepConfiguration,
					Messages.getMLS("ABIUtil_0","zk未配置domain.contextUrl",
							Messages.ProjectName.BOS_ABI_PLUGIN));
		}
		// Only the final slash is removed, so a prefix "ctx/" becomes "ctx" and "ctx//" becomes
		// "ctx/"; this keeps a url that starts with "/" from producing a doubled separator.
		if (sParamPathPrefix.endsWith("/")){
			sParamPathPrefix = sParamPathPrefix.substring(0, sParamPathPrefix.lastIndexOf('/'));
		}
		// The caller's path is appended verbatim. The parameters follow in the order language,
		// skin, path, account, and the first gets "?" unless url already contains one.
		String sUrl = sParamPathPrefix + url;
		sUrl = appendParamToUrl(sUrl, "language", ABIUtil.getLocale());
		sUrl = appendParamToUrl(sUrl, "skin", getABITheme());
		sUrl = appendParamToUrl(sUrl, "path", sParamPathPrefix);
		sUrl = appendAccountParamToUrl(sUrl);
		return sUrl;
	}

	/**
	 * Adds kdcdc with the account id only when the tenant runs account sessions. Any Throwable is
	 * logged and the url is returned without that parameter, so URL building never fails here.
	 */
	public static String appendAccountParamToUrl(String url) {
		try {
			RequestContext requestContext = RequestContext.get();

			if (SessionKeys.isAccountSession(requestContext.getTenantId())) {
				url = appendParamToUrl(url, "kdcdc",
						requestContext.getAccountId());
			}
		} catch (Throwable t) {
			logger.error(t);
		}
		return url;
	}

	public static String appendParamToUrl(String sUrl, String sParamKey, String sParamValue)
	{
		// Null or blank values add nothing, not even the separator, so an empty locale or theme
		// leaves the URL untouched.
		if (sParamValue == null || "".equals(sParamValue.trim())) {
			return sUrl;
		}
		// The key is appended unencoded; callers pass fixed ASCII keys.
		sUrl += (sUrl.indexOf("?") < 0 ? "?" : "&");
		sUrl += sParamKey;
		sUrl += "=";
		try {
			sParamValue = URLEncoder.encode(sParamValue, "utf-8");


			// URLEncoder uses form encoding, where a space becomes "+". Example: "a b" gives "a+b"
			// and then "a%20b". A literal plus was already turned into %2B, so this replace does
			// not touch it.
			sParamValue = sParamValue.replace("+", "%20");

			sUrl += sParamValue;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch only wraps the
			// checked exception.
			throw new KDException(e, BosErrorCode.systemError);
		}

		return sUrl;
	}

	private static String getLocale()
	{
		RequestContext context = RequestContext.get();
		Lang lang = context.getLang();
		// Returns the enum constant name of the request language, not a formatted locale tag.
		return lang.name();
	}

	/**
	 * Sets the iframe source, then queues a client "u" action for the iframe key. The action turns
	 * on fullscreen under its standard and vendor-prefixed attribute names. Finally it asks the
	 * client to load the ABI remote proxy script into the top page.
	 */
	public static void setABIIframeSrc(IFormView view, IFrame iframe, String src) {
		iframe.setSrc(src);
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("k", iframe.getKey());
		dataMap.put("allowfullscreen", true);
		dataMap.put("webkitAllowFullScreen", true);
		dataMap.put("mozAllowFullScreen", true);
		proxy.addAction("u", dataMap);
		view.executeClientCommand("loadThirdPartyJS", new Object[] {"./abi/remote/abi-remote-proxy-top.js?version=20250821"});
	}


	/**
	 * 新窗口打开abi应用,以字符串操作markid类操作,例如 url;mobile
	 * 通过把字符串进行base64处理
	 *
	 * @param appid
	 * @param url
	 * @param title
	 * @param view
	 */
	public static void openABIIFramePageInTab(String appid, String url, String title, IFormView view) {
		Base64.Encoder encoder = Base64.getEncoder();
		// The mark id is the Base64 of the URL bytes in the platform default charset, so the same
		// URL always yields the same mark id.
		String markId = new String(encoder.encode(url.getBytes()));
		openABIIFramePageInTabWithMarkId(appid, url, title, view, markId);
	}

	public static void openABIIFramePageInTabWithMarkId(String appid, String url, String title, IFormView view,
			String markId) {
		// The page is the generic ABI iframe form; the target URL and tab title travel as its src
		// and title parameters.
		String formId = ABI_IFRAME_PAGE;
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("formId", formId);
		parameter.put("src", url);
		parameter.put("title", title);
		openTab(appid, markId, formId, "FormShowParameter", parameter, view);
	}

	public static void openTab(String appId, String markID, String formnumber, String parametertype,Map<String,Object> parameter
			,IFormView view) {
		Map<String, Object> map = new HashMap<>();
		// beforeJump must run first: it fills appname and appmainnumber into the same map, and a
		// false result means the user has already been notified.
		if(!beforeJump(map, appId, view)) {
			return;
		}
		map.put("view", view);
		map.put("formnumber", formnumber);
		map.put("parametertype", parametertype);
		// The parameters are passed as a JSON string, not as a live map.
		map.put("parameter", SerializationUtils.toJsonString(parameter));
		OpenPageUtils.openApp(appId, markID, map, view);
	}

	public static void showForm(String appId, String markID, String formnumber, String parametertype,Map<String,Object> parameter
			,IFormView view) {
		Map<String, Object> map = new HashMap<>();
		if(!beforeJump(map, appId, view)) {
			return;
		}
		map.put("view", view);
		map.put("formnumber", formnumber);
		map.put("parametertype", parametertype);
		map.put("parameter", SerializationUtils.toJsonString(parameter));
		BillShowParameter bsp = new BillShowParameter();
		// Here markID is used as the bill's primary key, not as a tab mark.
		bsp.setPkId(markID);
		bsp.setBillStatus(BillOperationStatus.VIEW);
		bsp.setFormId(formnumber);
		// The "Status" entry must be an OperationStatus or the cast throws ClassCastException;
		// when it is absent the form opens in VIEW status.
		OperationStatus status = (OperationStatus)parameter.get("Status");
		bsp.setStatus(status!=null ? status : OperationStatus.VIEW);
		bsp.setAppId(appId);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.MainNewTabPage);
		openStyle.setClientShowType(ShowType.MainNewTabPage);
		bsp.setOpenStyle(openStyle);
		// The app is opened without a mark id, and the bill is then shown as a separate main tab.
		OpenPageUtils.openApp(appId, null, map, view);
		view.showForm(bsp);
	}

	public static void openLinkageListTab(String appId, String markID, String formnumber, String parametertype,
			Map<String, Object> parameter, IFormView view) {
		// Defaults to the desktop behavior.
		openLinkageListTab(appId, markID, formnumber, parametertype, parameter, view, false);
	}

	/**
	 * 打开列表，移动端不打开 App，使用当前视图弹出列表
	 */
	public static void openLinkageListTab(String appId, String markID, String formnumber, String parametertype,
			Map<String, Object> parameter, IFormView view, boolean isMobile) {
		Map<String, Object> map = new HashMap<>();
		if (!beforeJump(map, appId, view)) {
			return;
		}
		map.put("view", view);
		map.put("formnumber", formnumber);
		map.put("parametertype", parametertype);
		map.put("parameter", SerializationUtils.toJsonString(parameter));
		// openApp is used only on desktop and only when the main view is the console or home page.
		// Without a main view, the view of the root page id stands in. Example: a form whose root
		// page is pc_main_console opens the app; any other root shows the list modally.
		boolean useOpenApp = !isMobile;
		if (useOpenApp) {
			IFormView mainView = view.getMainView();
			if (mainView == null) {
				String rootPageId = view.getFormShowParameter().getRootPageId();
				mainView = view.getView(rootPageId);
			}
			if (null == mainView || (!mainView.getFormShowParameter().getFormId().equals("pc_main_console")
					&& !mainView.getFormShowParameter().getFormId().equals("home_page"))) {
				useOpenApp = false;
			}
		}

		if (!useOpenApp) {
			ListShowParameter lsp = new ListShowParameter();
			lsp.setBillFormId(formnumber);
			lsp.setHasRight(true);
			lsp.setAppId(appId);
			// The raw linkQueryPkIds value is always passed as a custom parameter. Only a List is
			// also copied into the LinkQueryPkIdCollection, so other types reach the list only
			// through the custom parameter. An empty list gives an empty collection.
			lsp.setCustomParam("linkQueryPkIds", parameter.get("linkQueryPkIds"));
			lsp.setCustomParam("type", "list");
			lsp.setCustomParam("billFormId", formnumber);
			lsp.setCustomParam("appid", appId);
			if (isMobile) {
				// The flag and the plugin go together: MobileLinkageListFormatPlugin does nothing
				// unless this custom parameter is Boolean.TRUE.
				lsp.setCustomParam(MOBILE_LINKAGE_LIST_FORMAT_VALUE_ONLY, Boolean.TRUE);
				registerMobileLinkageListFormatPlugin(lsp);
			}
			Object linkQueryPkIdsObj = parameter.get("linkQueryPkIds");
			if (linkQueryPkIdsObj instanceof List) {
				List<Object> pkIds = (List<Object>)parameter.get("linkQueryPkIds");
				LinkQueryPkIdCollection linkPkColl = new LinkQueryPkIdCollection();
				for (Object pkId : pkIds) {
					linkPkColl.addLinkQueryPkId(pkId);
				}
				lsp.setLinkQueryPkIdCollection(linkPkColl);
			}
			OpenStyle openStyle = new OpenStyle();
			if (isMobile) {
				// Mobile replaces the home page and hides the title, close button and tray menu;
				// desktop falls back to a modal dialog.
				openStyle.setShowType(ShowType.ReplaceHomePage);
				openStyle.setClientShowType(ShowType.ReplaceHomePage);
				lsp.setShowTitle(false);
				lsp.setShowClose(false);
				lsp.setCustomParam("showTrayMenu", "false");
			} else {
				openStyle.setShowType(ShowType.Modal);
				openStyle.setClientShowType(ShowType.Modal);
			}
			lsp.setOpenStyle(openStyle);
			view.showForm(lsp);
		}
		else {
			OpenPageUtils.openApp(appId, markID, map, view);
		}
	}

	/**
	 * 注册移动端联动列表格式化插件，确保 PackageData 拦截在目标视图生效。
	 */
	private static void registerMobileLinkageListFormatPlugin(ListShowParameter lsp) {
		// initFormConfig has to run first so that getFormConfig returns the plugin list that is
		// checked and extended. The check by class name keeps repeated calls from registering the
		// plugin twice.
		lsp.initFormConfig();
		for (Plugin existsPlugin : lsp.getFormConfig().getPlugins()) {
			if (existsPlugin != null && MobileLinkageListFormatPlugin.class.getName().equals(existsPlugin.getClassName())) {
				return;
			}
		}
		Plugin plugin = new Plugin();
		plugin.setClassName(MobileLinkageListFormatPlugin.class.getName());
		plugin.setEnabled(true);
		plugin.setType(0);
		plugin.setDynamicPlugin(true);
		lsp.getFormConfig().getPlugins().add(plugin);
	}

	public static void openLinkageEditTab(String appId, String markID, String formnumber, String parametertype,Map<String,Object> parameter
			,IFormView view) {
		// Defaults to the desktop behavior.
		openLinkageEditTab(appId, markID, formnumber, parametertype, parameter, view, false);
	}

	/**
	 * 打开编辑，移动端禁止打开App
	 */
	public static void openLinkageEditTab(String appId, String markID, String formnumber, String parametertype,Map<String,Object> parameter
			,IFormView view, boolean isMobile) {
		// Unlike the list variant, the bill form is always shown. On the console or home page,
		// openApp runs first, without a mark id, and the bill opens in a new main tab; everywhere
		// else, including mobile, it opens modally.
		Map<String, Object> map = new HashMap<>();
		if(!beforeJump(map, appId, view)) {
			return;
		}
		map.put("view", view);
		map.put("formnumber", formnumber);
		map.put("parametertype", parametertype);
		map.put("parameter", SerializationUtils.toJsonString(parameter));
		BillShowParameter bsp = new BillShowParameter();
		bsp.setPkId(markID);
		bsp.setBillStatus(BillOperationStatus.VIEW);
		bsp.setFormId(formnumber);
		OperationStatus status = (OperationStatus)parameter.get("Status");
		bsp.setStatus(status!=null ? status : OperationStatus.VIEW);
		bsp.setAppId(appId);
		OpenStyle openStyle = new OpenStyle();
		ShowType showType = ShowType.MainNewTabPage;

		//移动端无法打开 App
		boolean useOpenApp = !isMobile;
		if (useOpenApp) {
			IFormView mainView = view.getMainView();
			if (mainView == null) {
				String rootPageId = view.getFormShowParameter().getRootPageId();
				mainView = view.getView(rootPageId);
			}
			if (null != mainView && (mainView.getFormShowParameter().getFormId().equals("pc_main_console")
					|| mainView.getFormShowParameter().getFormId().equals("home_page"))) {
				OpenPageUtils.openApp(appId, null, map, view);
			} else
				showType = ShowType.Modal;
		} else {
			showType = ShowType.Modal;
		}
		openStyle.setShowType(showType);
		openStyle.setClientShowType(showType);
		bsp.setOpenStyle(openStyle);
		view.showForm(bsp);
	}

	/**
	 * When the page cache flag parses as true (case-insensitive), the form is shown directly on
	 * the view registered in the session under pageId, so that id must resolve. Otherwise the show
	 * parameter is serialized as client return data for the client to open.
	 */
	public static void showForm(String pageId, IFormView view, FormShowParameter showParameter) {

		IFormView actionView = (IFormView)SessionManager.getCurrent().getView(pageId);
		String isMethodInvoke = view.getPageCache().get(FIRE_ABI_LINKAGE_BY_METHOD_INVOKE);
		if (Boolean.parseBoolean(isMethodInvoke))
		{
			actionView.showForm(showParameter);
		}
		else
		{
			view.setClientReturnData(FormShowParameter.toJsonString(showParameter));
		}
	}

	/**
	 * 跳转之前需要做的事情
	 * @param map
	 * @param appId
	 * @param view
	 * @return
	 */
	private static boolean beforeJump(Map<String, Object> map, String appId, IFormView view) {
		AppInfo appInfo = getAppInfo(appId, view);
		if(appInfo == null) {
			return false;
		}
		map.put("appname", appInfo.getName().getLocaleValue());

		String mainPageId = getMainPageId(view, appInfo);
		if(mainPageId == null) {
			return false;
		}

		DynamicObject pageObject = getPageObject(view, mainPageId );
		if(pageObject == null) {
			return false;
		}
		String mainPageNumber = pageObject.getString("number");
		map.put("appmainnumber", mainPageNumber);
		return true;
	}

	private static DynamicObject getPageObject(IFormView view, String mainPageId) {
		// Reads the form metadata from cache; only the number field is used by beforeJump.
		DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(mainPageId,
				"bos_formmeta", "number, inheritpath");
		if(pageObject == null) {
			view.showTipNotification(Messages.getMLS("ABIUtil_3",
							"应用首页页面不存在！", Messages.ProjectName.BOS_ABI_PLUGIN),
					3000);
			return null;
		}
		return pageObject;
	}

	private static String getMainPageId(IFormView view, AppInfo appInfo) {
		String mainPageId = appInfo.getHomeId();
		// Null, empty and whitespace-only home ids count as not configured; the tip stays for 3000
		// ms.
		if(mainPageId == null || mainPageId.trim().length() == 0) {
			view.showTipNotification(Messages.getMLS("ABIUtil_2",
					"应用首页没有配置，请配置后再试！",
					Messages.ProjectName.BOS_ABI_PLUGIN),3000);
			return null;
		}
		return mainPageId;
	}

	private static AppInfo getAppInfo(String appId, IFormView view) {
		AppInfo appInfo = null;
		try {
			// Any exception while loading app info is turned into an error notification naming
			// appId. A plain null result returns null without a message, and beforeJump then stops
			// silently.
			appInfo = AppMetadataCache.getAppInfo(appId);
			return appInfo;
		} catch(Exception e) {
			view.showErrorNotification(String.format(Messages.getMLS("ABIUtil_1",
							"应用 %s 获取不到运行期信息，可能应用未启用或不可见！",
					Messages.ProjectName.BOS_ABI_PLUGIN), appId));
			return null;
		}
	}
}
