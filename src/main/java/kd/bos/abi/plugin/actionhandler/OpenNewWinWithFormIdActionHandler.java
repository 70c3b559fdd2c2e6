/*
 * Opens a form in a new window, as described by a JSON payload that carries formId and an optional
 * params string. The params are decoded into the form's custom params, and the tray menu is
 * switched off unless those params set showTrayMenu.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.Map;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;

public class OpenNewWinWithFormIdActionHandler implements IABIActionHandler {

    @Override
    public String getActionName() {
        return "openNewWinWithFormId";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
        String eventArgs = e.getEventArgs();
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        // A missing key yields an empty string, not null.
        String formId = jsonObject.containsKey("formId")?jsonObject.getString("formId"):"";
        String params = jsonObject.containsKey("params")?jsonObject.getString("params"):"";
        FormShowParameter fsp = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NewWindow); //设置打开方式为新窗口
        fsp.setFormId(formId);
        fsp.setOpenStyle(openStyle);
        if (StringUtils.isNotEmpty(params)){
            // params must be a JSON object string; its decoded map replaces the custom params as a
            // whole.
            fsp.setCustomParams((Map<String, Object>)JsonUtil.decodeFromString(params,Map.class));
        }
        //如果没有设置托盘参数则关闭托盘
        if (StringUtils.isEmpty(Objects.toString(fsp.getCustomParam("showTrayMenu"), null))){
            fsp.setCustomParam("showTrayMenu","false");
        }
        view.showForm(fsp);
    }
}
