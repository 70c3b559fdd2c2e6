/*
 * Handles the activeTab event by activating an application's main tab, and can first post a
 * message into that page's iframe. The event arguments are JSON. A missing appId falls back to the
 * current form's app id, and a missing page id or data falls back to an empty string. A target
 * page that is not open is left alone.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.abi.plugin.util.StringUtils;
import kd.bos.entity.IFrameMessage;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.CustomEventArgs;

public class ActiveTabActionHandler
  implements IABIActionHandler
{
  public String getActionName()
  {
    return "activeTab";
  }

  public void handle(CustomEventArgs e, IFormView view)
  {
    String eventArgs = e.getEventArgs();

    JSONObject jsonObject = JSONObject.parseObject(eventArgs);

    String appId = jsonObject.containsKey("appId") ? jsonObject.getString("appId") : view.getFormShowParameter().getAppId();
    String activePageId = jsonObject.containsKey("activePageId") ? jsonObject.getString("activePageId") : "";
    String data = jsonObject.containsKey("data") ? jsonObject.getString("data") : "";

    // Without an activePageId, the target page id is built as the app id followed by the main
    // view's page id. For example, app "x1" with page "p9" gives "x1p9".
    if (StringUtils.isBlank(activePageId)) {
      activePageId = appId + view.getMainView().getPageId();
    }
    IFormView activePageView = view.getViewNoPlugin(activePageId);
    if (activePageView == null) {
      return;
    }
    if (data != null && !StringUtils.isBlank(data)) {
      // The data JSON becomes the message content, tagged with the target page id, and its msgType
      // entry becomes the message type.
      Map dataMap = JSON.parseObject(data, Map.class);
      dataMap.put("pageId", activePageId);
      IFrameMessage message = new IFrameMessage();
      IClientViewProxy proxy = activePageView.getService(IClientViewProxy.class);
      message.setType((String)dataMap.get("msgType"));
      message.setContent(dataMap);
      proxy.invokeControlMethod("iframeap", "postMessage", new Object[] { message });
    }

    // The tab is switched only when the target page has the submain tab control, and the target
    // view's actions are then sent through the calling view.
    Tab tab = (Tab)activePageView.getControl("_submaintab_");
    if (tab != null) {
      tab.activeTab("appmiantab");
      view.sendFormAction(activePageView);
    }
  }
}
