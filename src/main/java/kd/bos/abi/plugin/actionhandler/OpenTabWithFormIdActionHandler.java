/*
 * Opens the list of the form named by formId in a new tab. It uses the same ABIUtil.openTab call
 * as the list branch of OpenTabActionHandler. If appId is missing, the calling form's app id is
 * used; a missing formId becomes an empty string.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import kd.bos.abi.plugin.ABIUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public class OpenTabWithFormIdActionHandler implements IABIActionHandler {

    @Override
    public String getActionName() {
        return "openNewTabWithFormId";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        String eventArgs = e.getEventArgs();
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        String appid = jsonObject.containsKey("appId")?jsonObject.getString("appId"): view.getFormShowParameter().getAppId();
        String formId = jsonObject.containsKey("formId")?jsonObject.getString("formId"):"";
        ABIUtil.openTab(appid,formId,formId,"ListShowParameter", Collections.emptyMap(),view);
    }
}
