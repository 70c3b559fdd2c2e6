/*
 * Opens a modal, single-select app picker over the developer-portal app list. When the picker
 * closes with a choice, the chosen app's id, name and number are posted to the page's iframeap
 * control. handle builds and shows the list, pre-selecting the app named by the event's appId. The
 * nested callback, registered by class name, runs after the picker closes.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;

public class OpenAppChooseFormActionHandler
  implements IABIActionHandler
{
  public String getActionName()
  {
    return "openAppChooseForm";
  }

  public void handle(CustomEventArgs e, IFormView view) {
    ListShowParameter parameter = new ListShowParameter();
    parameter.setLookUp(true);
    parameter.setBillFormId("bos_devportal_app_layout");
    parameter.setStatus(OperationStatus.VIEW);

    parameter.getOpenStyle().setShowType(ShowType.Modal);
    StyleCss styleCss = new StyleCss();
    styleCss.setWidth("960px");
    styleCss.setHeight("580px");
    parameter.getOpenStyle().setInlineStyleCss(styleCss);

    // The F7 list form id taken from the app layout config is replaced a few lines below by a
    // fixed form id, and that fixed id is the one shown.
    FormConfig formConfig = FormMetadataCache.getListFormConfig("bos_devportal_app_layout");
    parameter.setFormId(formConfig.getF7ListFormId());

    parameter.setMultiSelect(false);
    parameter.setShowTitle(false);
    parameter.setHasRight(true);
    parameter.setCaption(Messages.getMLS("ABIUtil_8", "应用选择", Messages.ProjectName.BOS_ABI_PLUGIN));
    parameter.setFormId("bos_devp_apptreelistf7");

    parameter.setCustomParam("runtime", false);
    // The callback is referenced by class name and action id rather than by an instance.
    CloseCallBack callBack = new CloseCallBack(OpenAppChooseFormClosedCallback.class.getName(), "bos_devp_apptreelistf7");
    parameter.setCloseCallBack(callBack);

    try
    {
      String eventArgs = e.getEventArgs();
      JSONObject jsonObject = JSON.parseObject(eventArgs);
      String appId = jsonObject.getString("appId");
      AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
      parameter.setSelectedRow(appInfo.getId());
    }
    catch (Exception ignored) {
    }
    view.showForm(parameter);
  }

  public static class OpenAppChooseFormClosedCallback implements ICloseCallBack
  {
    public void closedCallBack(ClosedCallBackEvent event) {
      IFormView view = event.getView();
      String pageId = view.getPageId();
      IFrameMessage message = new IFrameMessage();
      message.setType("openAppChooseForm");
      ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection)event.getReturnData();

      // Closing without a selection posts nothing.
      if ((selectedRowCollection == null) || (selectedRowCollection.isEmpty())) {
        return;
      }
      // Only the first row is read, since the list is single-select. Its number is the key for the
      // app info lookup, and its primary key becomes appId.
      ListSelectedRow listSelectedRow = selectedRowCollection.get(0);
      String appNumber = listSelectedRow.getNumber();
      AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
      String appName = appInfo.getName().getLocaleValue();
      Map<String, String> rs = new HashMap<>();
      rs.put("appId", String.valueOf(listSelectedRow.getPrimaryKeyValue()));
      rs.put("appName", appName);
      rs.put("appNumber", appNumber);
      rs.put("pageId", pageId);
      message.setContent(rs);
      IClientViewProxy proxy = view.getService(IClientViewProxy.class);
      proxy.invokeControlMethod("iframeap", "postMessage", new Object[] { message });
    }
  }
}
