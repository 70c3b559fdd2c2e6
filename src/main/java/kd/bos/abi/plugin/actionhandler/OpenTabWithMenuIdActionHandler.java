/*
 * Looks up an app menu in AppMetadataCache by app id and menu id, then opens it through
 * OpenPageUtils.openApp. The menu's form, parameter type, parsed params, name, open type and
 * permission are passed along in a map, together with the calling view. If appId is missing, the
 * calling form's app id is used.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.portal.util.OpenPageUtils;

public class OpenTabWithMenuIdActionHandler implements IABIActionHandler {

    @Override
    public String getActionName() {
        return "openNewTabWithMenuId";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        String eventArgs = e.getEventArgs();
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        String appId = jsonObject.containsKey("appId")?jsonObject.getString("appId"):view.getFormShowParameter().getAppId();
        String menuId = jsonObject.containsKey("menuId")?jsonObject.getString("menuId"):null;
        // 根据应用id、菜单id获取菜单
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
        // An unknown menu is ignored without any notice to the user.
        if (menu == null) {
            return;
        }

        String formId = menu.getFormId();
        // Only menus of type page need a form id; other menu types go on even when formId is
        // blank.
        if ("page".equals(menu.getMenuType()) && StringUtils.isBlank(formId)) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>(8);

        map.put("view", view);
        map.put("formnumber", formId);
        map.put("parametertype", menu.getParamType());
        // The menu's params string is parsed as a JSON object before being passed on.
        map.put("parameter", JSONObject.parseObject(menu.getParams()));
        map.put("menuname", menu.getName());
        map.put("openType", menu.getOpenType());
        map.put("permItem",menu.getPermission());

        OpenPageUtils.openApp(appId, menuId,map, view);
    }
}
