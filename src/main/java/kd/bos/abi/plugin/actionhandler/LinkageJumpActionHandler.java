/*
 * Handles the linkageJump event, which opens records linked from an analysis view. The event JSON
 * carries a bizUiId object and a key-member payload. When bizUiId names a control key, the ids go
 * to that control, either locally or through a remote FormService call whose returned forms are
 * then shown. Otherwise the ids open an edit tab or a list tab. Key members arrive either inline
 * or as a key into a shared cache entry that is removed once read.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.abi.plugin.ABIUtil;
import kd.bos.abi.plugin.util.StringUtils;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.enums.HtmlTypeEnum;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class LinkageJumpActionHandler
  implements IABIActionHandler
{
  /**
   * Shared distributed cache region "abi"; getKeyMembers reads stored member lists from it and
   * then deletes them.
   */
  private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");

  private static final Log logger = LogFactory.getLog(LinkageJumpActionHandler.class);

  private static final String MEMBER = "members";

  private static final String IS_STORED_MEMBER = "isStoredMember";

  public static final String MOBILE_LINKAGE_LIST = "abiMobileLinkageList";

  public static final String PAGE_ID = "pageId";

  public static final String APP_ID = "appId";
  public static final String PK_DATA_TYPE = "pkDataType";
  public static final String KEY_BIZUIID = "bizUiId";
  public static final String KEY_FOREIGN_CACHEDID = "foreignKeyMembersCachedId";
  private static final String KEY_CACHEID = "cacheId";
  private static final String KEY_SYSTEM = "System";
  private static final String KEY_CTRKEY = "CtrKey";
  private static final String KEY_FORMID = "FormId";
  private static final String KEY_APPID = "AppId";
  private static final String KEY_BEDITUI = "bEditUi";
  private static final Gson gson = new Gson();

  public String getActionName() {
    return "linkageJump";
  }

  public void handle(CustomEventArgs e, IFormView view) {
    doJumpAction(e.getEventArgs(), view, false);
  }

  @SuppressWarnings("unchecked")
public void doJumpAction(String eventArgs, IFormView view, boolean fromEmbeddedDesigner) {
    JSONObject jsonObject = JSON.parseObject(eventArgs);
    String bizUiId = jsonObject.getString(KEY_BIZUIID);
    String foreignKeyMembersCachedId = jsonObject.getString(KEY_FOREIGN_CACHEDID);
    Map<String, String> linkageDataMap = (Map<String, String>)JSON.parseObject(foreignKeyMembersCachedId, HashMap.class);
    String system = null;
    String ctrKey = null;
    String formId = null;
    String appId = null;
    if (bizUiId != null) {
      JSONObject bizUiIdJson = JSON.parseObject(bizUiId);
      system = bizUiIdJson.getString(KEY_SYSTEM);
      ctrKey = bizUiIdJson.getString(KEY_CTRKEY);
      formId = bizUiIdJson.getString(KEY_FORMID);
      appId = bizUiIdJson.getString(KEY_APPID);
    }
    if (StringUtils.isNotEmpty(ctrKey)) {
      dynamicBillLink(view, jsonObject, linkageDataMap, ctrKey, formId, appId, fromEmbeddedDesigner);
      return;
    }

    String pkDataType = jsonObject.getString(PK_DATA_TYPE);
    Boolean bEditUi = jsonObject.getBoolean(KEY_BEDITUI);
    generalLink(view, bEditUi, linkageDataMap, system, formId, appId, pkDataType);
  }

  /**
   * Prefixes the key with "abi.", and also with the clusterName system property and a dot when
   * that property is set. For example, cluster "c1" and key "k" give "c1.abi.k".
   */
  private static String getGlobalCacheKey(String key) {
    String clusterName = SystemPropertyUtil.getString("clusterName");
    if (clusterName == null) {
      return "abi." + key;
    }
    return clusterName + ".abi." + key;
  }

  /**
   * Returns the text between the first character and the first comma, so "[12,34]" gives "12".
   * With no comma all brackets are stripped, so "[12]" gives "12".
   */
  private String getFirstItem(String json) {
    int i = json.indexOf(",");
    if (i < 0) {
      return json.replace("[", "").replace("]", "");
    }
    return json.substring(1, i);
  }

  /**
   * True only for an optional minus sign followed by digits, such as "-42", because matches()
   * requires the whole string to fit.
   */
  private boolean isNum(String val) {
    Pattern pattern = Pattern.compile("^-?[0-9]+");
    return pattern.matcher(val).matches();
  }

  private void generalLink(IFormView view, Boolean bEditUi, Map<String, String> linkageDataMap, String system, String formId, String appId, String pkDataType)
  {
    // Only the IERP system is handled; any other value, including null, returns without opening
    // anything.
    if (!"IERP".equals(system)) {
      return;
    }
    appId = validateAppId(appId);
    Map<String, Object> parameter = new HashMap<>();
    JSONArray keyMembers = getKeyMembers(linkageDataMap);

    List linkQueryPkIds = null;
    // Ids stay strings when pkDataType is "String" and are converted to Long otherwise.
    if ("String".equals(pkDataType))
      linkQueryPkIds = toStringPkIds(keyMembers);
    else {
      linkQueryPkIds = toLongPkIds(keyMembers);
    }

    boolean isMobile = isMobile();
    String linkagePkId = linkQueryPkIds.isEmpty() ? null : String.valueOf(linkQueryPkIds.get(0));
    // The edit path opens only the first id, in EDIT status. The list path passes every id as
    // linkQueryPkIds under a fresh random mark id.
    if ((bEditUi != null) && (bEditUi)) {
      String parameterType = "FormShowParameter";
      parameter.put("formId", formId);
      parameter.put("pkId", linkagePkId);
      parameter.put("Status", OperationStatus.EDIT);
      ABIUtil.openLinkageEditTab(appId, linkagePkId, formId, parameterType, parameter, view, isMobile);
    }
    else {
      String markID = UUID.randomUUID().toString();

      String parameterType = "ListShowParameter";
      parameter.put("linkQueryPkIds", linkQueryPkIds);
      ABIUtil.openLinkageListTab(appId, markID, formId, parameterType, parameter, view, isMobile);
    }
  }

  /**
   * Any failure while reading the request context counts as not mobile.
   */
  private static boolean isMobile()
  {
    try {
      return HtmlTypeEnum.MOBILE == RequestContext.get().getHtmlType();
    } catch (Exception e) {
    }
    return false;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
private void dynamicBillLink(IFormView view, JSONObject jsonObject, Map<String, String> linkageDataMap, String ctrKey, String formId, String appId, boolean fromEmbeddedDesigner) {
    String pageId = jsonObject.getString(PAGE_ID);
    String mserviceAppId = jsonObject.getString(APP_ID);
    // First tries the control on this view. If it is an analysis control, a page cache flag is
    // set, the ids are fired to the control locally, and the remote call is skipped. Any exception
    // here is logged and falls through to the remote path, which reuses the ids already read.
    JSONArray localKeyMembers = null;
    try {
      Control control = view.getControl(ctrKey);
      if ((control instanceof IQingAnalysis)) {
        localKeyMembers = getKeyMembers(linkageDataMap);
        List linkQueryPkIds = toStringPkIds(localKeyMembers);
        view.getPageCache().put(ABIUtil.FIRE_ABI_LINKAGE_BY_METHOD_INVOKE, Boolean.TRUE.toString());
        ((IQingAnalysis)control).fireLinkageInfo(linkQueryPkIds, view.getPageId(), formId, appId);
        return;
      }
    }
    catch (Exception e)
    {
      logger.warn("Fire local qing linkage error, ctrKey:" + ctrKey, e);
    }

    // The remote path needs both the target page id and its service app id from the event.
    if ((pageId == null) || (mserviceAppId == null)) {
      logger.warn("dynamicBillLink skipped: pageId or appId is null, ctrKey=" + ctrKey + ", pageId=" + pageId + ", appId=" + mserviceAppId);
      return;
    }
    try
    {
      JSONArray keyMembers = localKeyMembers != null ? localKeyMembers : getKeyMembers(linkageDataMap);
      List linkQueryPkIds = toStringPkIds(keyMembers);
      Object[] paramList = { linkQueryPkIds, view.getPageId(), formId, appId };

      // Asks that app's FormService to run fireLinkageInfo on control ctrKey of the remote page,
      // passing the ids, this view's page id, the form id and the app id.
      Object actionResult = DispatchServiceHelper.invokeBOSService(mserviceAppId, "FormService", "invokeAction", new Object[] { pageId, ctrKey, "fireLinkageInfo", paramList, null });

      showFormByActionResult((String)actionResult, view);
    } catch (Exception exception) {
      logger.error("Fire qing linkage error, appId:" + mserviceAppId + ", pageId:" + pageId, exception);
    }
  }

  private String validateAppId(String appId) {
    // Replaces the app id with its master id when the metadata has one. If the result is longer
    // than 10 characters or contains no lowercase letter, it is then replaced by the app number
    // from the metadata cache, when one exists. For example, "ABC123" has no lowercase letter and
    // is looked up. Empty input is returned unchanged.
    if (StringUtils.isNotEmpty(appId))
    {
      AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId);
      if ((appMetadata != null) && (StringUtils.isNotEmpty(appMetadata.getMasterId())))
      {
        appId = appMetadata.getMasterId();
      }
      if (StringUtils.isNotEmpty(appId)) {
        Pattern pattern = Pattern.compile("[a-z]");
        Matcher matcher = pattern.matcher(appId);

        if ((appId.length() > 10) || (!matcher.find())) {
          String number = AppMetadataCache.getAppNumberById(appId);
          if (StringUtils.isNotEmpty(number)) {
            appId = number;
          }
        }
      }
    }
    return appId;
  }

  private JSONArray getKeyMembers(Map<String, String> linkageDataMap) {
    boolean isStored = Boolean.parseBoolean(linkageDataMap.get(IS_STORED_MEMBER));
    String foreignKeyData = linkageDataMap.get(MEMBER);
    JSONArray keyMembers;
    // When isStoredMember is true, members is a key under the session-scoped region "abi.<global
    // session id>". The stored array is read and then removed, so each entry serves one jump.
    // Otherwise members holds the JSON array itself.
    if (isStored) {
      String sessionKey = "abi." + RequestContext.get().getGlobalSessionId();
      keyMembers = JSONArray.parseArray((String)cache.get(sessionKey, foreignKeyData));
      cache.remove(sessionKey, foreignKeyData);
    } else {
      keyMembers = JSONArray.parseArray(foreignKeyData);
    }
    return keyMembers;
  }

  private List<Long> toLongPkIds(JSONArray keyMembers) {
    List<Long> linkQueryPkIds = new ArrayList<>(10);
    if (keyMembers == null || keyMembers.isEmpty()) {
      return linkQueryPkIds;
    }
    // Whether the first element is a String decides the conversion for every element. Strings are
    // parsed with Long.valueOf, and unparsable ones are logged and skipped. Anything else is read
    // as a Number.
    Object member = keyMembers.get(0);
    boolean isStringMember = member instanceof String;
    for (int index = 0; index < keyMembers.size(); index++) {
      member = keyMembers.get(index);
      if (isStringMember)
        try {
          Long foreignKeyMemberLong = Long.valueOf((String)member);
          linkQueryPkIds.add(foreignKeyMemberLong);
        } catch (NumberFormatException exception) {
          logger.error("foreignKeyMember:" + member, exception);
        }
      else {
        linkQueryPkIds.add(Long.valueOf(((Number)member).longValue()));
      }
    }
    return linkQueryPkIds;
  }

  /**
   * Null input yields an empty list. Each element goes through String.valueOf, so numbers become
   * their decimal text.
   */
  private static List<String> toStringPkIds(JSONArray keyMembers) {
    List<String> linkQueryPkIds = new ArrayList<>(10);
    if (keyMembers == null) {
      return linkQueryPkIds;
    }
    for (int index = 0; index < keyMembers.size(); index++) {
      linkQueryPkIds.add(String.valueOf(keyMembers.get(index)));
    }
    return linkQueryPkIds;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
private void showFormByActionResult(String actionResult, IFormView view) {
    logger.info("Fire qing linkage action result:" + actionResult);
    try {
      List resultList = gson.fromJson(actionResult, ArrayList.class);
      if (resultList == null) {
        return;
      }
      for (Object rs : resultList) {
        LinkedTreeMap rsMap = (LinkedTreeMap)rs;
        if (!("setReturnData".equals(rsMap.get("a")))) {
          continue;
        }

        List<String> rsDatas = (List<String>)rsMap.get("p");
        for (String rsData : rsDatas)
        {
          FormShowParameter formShowParameter = FormShowParameter.fromJsonString(rsData);
          view.showForm(formShowParameter);
        }
      }
    }
    catch (Exception e) {
      logger.error("Show form by action result error!", e);
    }
  }
}
