/*
 * Opens a tab described by a JSON payload. When the payload has an openBillList key, the tab shows
 * the list of formId. Otherwise it shows an iframe page at url with title, and uses a separate
 * call when markId is non-empty. If appId is absent, the app id of the calling form is used.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import kd.bos.abi.plugin.ABIUtil;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

/**
 * 打开tab页
 */
public class OpenTabActionHandler implements IABIActionHandler {

    @Override
    public String getActionName() {
        return "openTab";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        String eventArgs = e.getEventArgs();
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        String url = jsonObject.containsKey("url")?jsonObject.getString("url"):"";
        String title = jsonObject.containsKey("title")?jsonObject.getString("title"):"";
        String appid = jsonObject.containsKey("appId")?jsonObject.getString("appId"): view.getFormShowParameter().getAppId();
        String markId = jsonObject.containsKey("markId")?jsonObject.getString("markId"):"";

        // Only the key's presence counts, so {"openBillList": false} still opens the list.
        boolean openBillList = jsonObject.containsKey("openBillList");
        if (openBillList) {
            String formId = jsonObject.containsKey("formId")?jsonObject.getString("formId"):"";
            ABIUtil.openTab(appid,formId,formId,"ListShowParameter", Collections.emptyMap(),view);
        }else{
            // markId can be null when the key is present with a null value; both null and empty
            // take the plain tab call.
            if (markId == null || "".equals(markId)){
                ABIUtil.openABIIFramePageInTab(appid,url,title,view);
            }else{
                ABIUtil.openABIIFramePageInTabWithMarkId(appid,url,title,view,markId);
            }
        }
    }
}
