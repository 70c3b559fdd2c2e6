// Stand-in for the host platform: a command-line host that loads the plug-ins by class name, fires their events and prints what came of it.
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.abi.plugin.ABIIFramePlugin;
import kd.bos.abi.plugin.MobileLinkageListFormatPlugin;
import kd.bos.abi.plugin.appmenu.ABIPublishedAppMenuExtPlugin;
import kd.bos.abi.plugin.openapi.ai.AiController;
import kd.bos.abi.plugin.openapi.ai.serializer.CustomSerializerPlugin;
import kd.bos.abi.plugin.thirdauth.LingeeAppAuthtication;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.container.Tab;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.QingAnalysisControl;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.login.enums.HtmlTypeEnum;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.mvc.FormView;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * Usage: [-data=file.json] [-user=code:phone:email] command args [+ command args ...]
 * Commands: form, event, closed, close, list, webapi, menus, sso, ai (see README).
 */
public class HostExample {

	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");
	private static JSONObject data = new JSONObject();
	private static FormView abiPage;
	private static FormView mainPage;
	private static int pageCount;
	private static SignInConsole console;
	public static void main(String[] args) throws Exception {
		List<String> command = new ArrayList<>();
		List<String> consoleUsers = new ArrayList<>();
		for (String arg : args) {
			if (arg.startsWith("-data=")) {
				data = JSON.parseObject(Files.readString(Path.of(arg.substring(6))));
			} else if (arg.startsWith("-user=")) {
				consoleUsers.add(arg.substring(6));
			} else {
				command.add(arg);
			}
		}
		loadHostData(consoleUsers);
		command.add("+");
		List<String> current = new ArrayList<>();
		for (String arg : command) {
			if (!arg.equals("+")) {
				current.add(arg);
			} else if (!current.isEmpty()) {
				System.out.println("== " + String.join(" ", current));
				try {
					run(current.get(0), current.subList(1, current.size()));
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
				current.clear();
			}
		}
		System.exit(0);
	}

	private static void loadHostData(List<String> consoleUsers) throws Exception {
		JSONObject user = data.containsKey("user") ? data.getJSONObject("user") : new JSONObject(Map.of("id", 1));
		RequestContext ctx = RequestContext.get();
		ctx.setCurrUserId(user.getLongValue("id"));
		ctx.setTenantId(user.getString("tenant") != null ? user.getString("tenant") : ctx.getTenantId());
		ctx.setAccountId(user.getString("account") != null ? user.getString("account") : ctx.getAccountId());
		ctx.setHtmlType(user.getBooleanValue("mobile") ? HtmlTypeEnum.MOBILE : HtmlTypeEnum.PC);
		BusinessDataServiceHelper.put("bos_user", ctx.getCurrUserId(), new DynamicObject(user));
		for (JSONObject app : list("apps")) {
			AppMetadataCache.putApp(app.toJavaObject(AppInfo.class));
			AppMetaServiceHelper.putAppMetadata(app.toJavaObject(AppMetadata.class));
		}
		for (JSONObject menu : list("menus")) {
			AppMetadataCache.putMenu(menu.toJavaObject(AppMenuInfo.class));
		}
		object(data, "forms").forEach((id, number) -> BusinessDataServiceHelper.put("bos_formmeta", id, new DynamicObject(Map.of("number", number))));
		for (JSONObject page : list("pages")) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(page.getString("formId"));
			parameter.setAppId(page.getString("appId"));
			FormView view = new FormView(page.getString("pageId"), parameter);
			object(page, "controls").forEach((key, type) -> view.addControl("tab".equals(type) ? new Tab(key) : new QingAnalysisControl(key)));
			if (page.getBooleanValue("main")) {
				mainPage = view;
			}
			if (page.getBooleanValue("current")) {
				abiPage = view;
			}
		}
		if (abiPage == null) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("abi_iframe_page");
			abiPage = new FormView("abi-page", parameter);
		}
		abiPage.setMainView(mainPage);
		object(data, "clients").forEach((pageId, ids) -> CACHE.addSetValues(abiKey("page.client.mapping." + pageId), ((List<?>) ids).toArray(new String[0])));
		if (!consoleUsers.isEmpty() || data.containsKey("console")) {
			console = SignInConsole.start();
			for (JSONObject entry : list("console")) {
				console.addUser(entry.getString("code"), entry.getString("phone"), entry.getString("email"));
			}
			for (String entry : consoleUsers) {
				String[] parts = (entry + "::").split(":", -1);
				console.addUser(parts[0], emptyToNull(parts[1]), emptyToNull(parts[2]));
			}
		}
	}

	private static void run(String name, List<String> args) throws Exception {
		switch (name) {
		case "form":
			openForm(args);
			break;
		case "event":
			ABIIFramePlugin plugin = new ABIIFramePlugin();
			plugin.setView(abiPage);
			plugin.customEvent(new CustomEventArgs(abiPage, "iframeap", args.get(0), args.size() > 1 ? args.get(1) : "{}"));
			printViews();
			break;
		case "closed":
			ICloseCallBack callBack = (ICloseCallBack) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
			Object json = args.size() > 1 ? JSON.parse(args.get(1)) : null;
			Object returnData = json instanceof List ? JSON.parseObject(args.get(1), ListSelectedRowCollection.class) : json;
			callBack.closedCallBack(new ClosedCallBackEvent(abiPage, "", returnData));
			printViews();
			break;
		case "close":
			FormView closing = new FormView(args.get(0), new FormShowParameter());
			ABIIFramePlugin page = new ABIIFramePlugin();
			page.setView(closing);
			page.beforeClosed(new BeforeClosedEvent(closing));
			JSONArray ids = object(data, "clients").getJSONArray(args.get(0));
			for (Object id : ids == null ? List.of() : ids) {
				System.out.println("client " + id + " closed flag: " + CACHE.get(abiKey("client." + id), "client.closed.page.release"));
			}
			break;
		case "list":
			ListShowParameter parameter = new ListShowParameter();
			params(args.subList(1, args.size())).forEach((k, v) -> parameter.setCustomParam(k, parseValue(v)));
			MobileLinkageListFormatPlugin listPlugin = new MobileLinkageListFormatPlugin();
			listPlugin.setView(new FormView("list-" + (++pageCount), parameter));
			PackageDataEvent event = new PackageDataEvent(parseValue(args.get(0)) instanceof List ? ((List<?>) parseValue(args.get(0))).toArray() : parseValue(args.get(0)));
			listPlugin.packageData(event);
			System.out.println("format value: " + JSON.toJSONString(event.getFormatValue()));
			break;
		case "webapi":
			Map<String, Object> apiParams = new HashMap<>();
			for (Map.Entry<String, String> entry : params(args.subList(1, args.size())).entrySet()) {
				apiParams.put(entry.getKey(), entry.getKey().equals("tlangs") ? entry.getValue() : GzipUtils.compress(entry.getValue(), "utf-8"));
			}
			ApiResult result = ((IBillWebApiPlugin) Class.forName(args.get(0)).getDeclaredConstructor().newInstance()).doCustomService(apiParams);
			System.out.println("success: " + result.getSuccess() + ", message: " + result.getMessage());
			System.out.println("data: " + (result.getData() == null ? null : GzipUtils.uncompress((String) result.getData(), "utf-8")));
			break;
		case "menus":
			try (Connection connection = DB.getConnection()) {
				connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/abi_publish_schema.sql'");
				connection.createStatement().execute("RUNSCRIPT FROM '" + args.get(0) + "'");
			}
			Map<String, List<AppMenuInfo>> menus = new ABIPublishedAppMenuExtPlugin().getPublishedMenus(new LinkedHashSet<>(args.subList(1, args.size())));
			menus.forEach((app, items) -> items.forEach(m -> System.out.println(app + ": " + JSON.toJSONString(m))));
			break;
		case "sso":
			signIn(params(args));
			break;
		case "ai":
			callAi(args.get(0), args.size() > 1 ? JSON.parseObject(args.get(1)) : new JSONObject());
			break;
		default:
			System.out.println("unknown command " + name);
		}
	}

	private static void openForm(List<String> args) throws Exception {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("abi_iframe_page");
		params(args.subList(1, args.size())).forEach(parameter::setCustomParam);
		FormView view = new FormView("page-" + (++pageCount), parameter);
		view.setMainView(mainPage);
		if (args.contains("-nested")) {
			view.setParentView(mainPage != null ? mainPage : abiPage);
		}
		AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
		plugin.setView(view);
		plugin.preOpenForm(new PreOpenFormEventArgs(parameter));
		LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
		plugin.loadCustomControlMetas(metas);
		plugin.beforeBindData(new EventObject(view));
		plugin.afterBindData(new EventObject(view));
		System.out.println("page: " + view.getPageId() + ", caption: " + parameter.getCaption() + ", showTitle: "
				+ parameter.isShowTitle() + ", showClose: " + parameter.isShowClose());
		System.out.println("custom control metas: " + JSON.toJSONString(metas.getItems()));
		System.out.println("iframe src: " + ((IFrame) view.getControl("iframeap")).getSrc());
		print(view);
	}

	private static void signIn(Map<String, String> params) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/auth/lingee");
		params.forEach(request::addParameter);
		if (console != null && !params.containsKey("abi_lingee_url") && System.getProperty("abi.lingee.server.url") == null) {
			System.setProperty("abi.lingee.server.url", console.getBaseUrl());
		}
		LingeeAppAuthtication auth = new LingeeAppAuthtication();
		boolean handle = auth.isNeedHandle(request, null);
		System.out.println("isNeedHandle: " + handle);
		if (handle) {
			AppAuthResult result = auth.appAuthtication(request, null);
			System.out.println("result: " + JSON.toJSONString(result));
			if (result.getUserFlag() != null) {
				System.out.println("abi_source_platform_handoff: " + CACHE.get("abi_source_platform_handoff", result.getUserFlag()));
				System.out.println("abi_redirect_abi_handoff: " + CACHE.get("abi_redirect_abi_handoff", result.getUserFlag()));
			}
		}
	}

	private static void callAi(String operation, JSONObject body) throws Exception {
		for (Method method : AiController.class.getMethods()) {
			ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
			if (mapping == null || !mapping.value().equals("/" + operation)) {
				continue;
			}
			Object[] values = new Object[method.getParameterCount()];
			for (int i = 0; i < values.length; i++) {
				Parameter parameter = method.getParameters()[i];
				if (parameter.isAnnotationPresent(ApiRequestBody.class)) {
					values[i] = body.toJavaObject(parameter.getType());
				} else if (parameter.isAnnotationPresent(ApiParam.class)) {
					values[i] = body.getObject(parameter.getName(), parameter.getParameterizedType());
				}
			}
			Object result = method.invoke(new AiController(), values);
			System.out.println(new CustomSerializerPlugin().serialize(result, "application/json", "application/json").getBody());
			return;
		}
		System.out.println("no operation /" + operation);
	}

	private static void printViews() {
		print(abiPage);
		for (JSONObject page : list("pages")) {
			FormView view = (FormView) abiPage.getView(page.getString("pageId"));
			if (view != abiPage && !view.getRecords().isEmpty()) {
				System.out.println("-- page " + view.getPageId());
				print(view);
			}
		}
	}

	private static void print(FormView view) {
		view.getRecords().forEach((kind, items) -> items.forEach(item -> System.out.println(kind + ": " + JSON.toJSONString(item))));
		view.getRecords().clear();
	}

	private static Map<String, String> params(List<String> args) {
		Map<String, String> params = new HashMap<>();
		for (String arg : args) {
			int at = arg.indexOf('=');
			if (at > 0) {
				params.put(arg.substring(0, at), arg.substring(at + 1));
			}
		}
		return params;
	}

	private static Object parseValue(String value) {
		try {
			return JSON.parse(value);
		} catch (RuntimeException e) {
			return value;
		}
	}

	private static String abiKey(String key) {
		String clusterName = System.getProperty("clusterName");
		return (clusterName == null ? "" : clusterName + ".") + "abi." + key;
	}

	private static String emptyToNull(String value) {
		return value.isEmpty() ? null : value;
	}

	private static JSONObject object(JSONObject json, String key) {
		return json.containsKey(key) ? json.getJSONObject(key) : new JSONObject();
	}

	private static List<JSONObject> list(String key) {
		return data.containsKey(key) ? data.getJSONArray(key).toJavaList(JSONObject.class) : List.of();
	}
}
