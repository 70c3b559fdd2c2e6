/*
 * Lets a user pick a cloud, app or menu node in a modal form and sends the choice back to the
 * embedding page as an IFrameMessage. handle opens the bos_devp_choosemenu form and registers the
 * nested callback class by name. When the form closes, closedCallBack reads the returned map and
 * copies its lowercase keys into camelCase keys. How many fields it copies depends on the level
 * value. It then posts the map, tagged with this view's pageId, to the postMessage method of the
 * iframeap control.
 */
package kd.bos.abi.plugin.actionhandler;

import java.util.HashMap;
import java.util.Map;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.IFrameMessage;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;

public class OpenAppMenuFormActionHandler implements IABIActionHandler{


    @Override
    public String getActionName() {
        // The same string is used as the message type in the callback, so the receiving page can
        // match the reply to this action.
        return "openAppMenuForm";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
    	FormShowParameter parameter = new FormShowParameter();
		// 打开模式
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// The chooser opens read-only; only its return data is used.
		parameter.setStatus(OperationStatus.VIEW);
		parameter.setFormId("bos_devp_choosemenu");
		// The callback is identified by the nested class's fully qualified name, with an action id
		// equal to the form id, so renaming or moving that class changes this string.
		CloseCallBack callBack = new CloseCallBack(OpenAppMenuFormClosedCallBack.class.getName(), "bos_devp_choosemenu");
		parameter.setCloseCallBack(callBack);
		view.showForm(parameter);
    }
    
    /**
     * Maps the chooser's return data into the message content and posts it to the iframeap
     * control.
     */
    public static class OpenAppMenuFormClosedCallBack implements ICloseCallBack{
    	
    	/**
    	 * Lowercase constants are the keys read from the chooser's return data; camelCase
    	 * constants are the keys written into the posted message.
    	 */
    	private static final String APPNUMBER = "appnumber";
    	private static final String CLOUDNAME = "cloudname";
    	private static final String CLOUDNUMBER = "cloudnumber";
    	private static final String CLOUDID = "cloudid";
    	private static final String APP_NAME = "appName";
    	private static final String APP_NUMBER = "appNumber";
    	private static final String APP_ID = "appId";
    	private static final String CLOUD_NAME = "cloudName";
    	private static final String CLOUD_NUMBER = "cloudNumber";
    	private static final String CLOUD_ID = "cloudId";
    	private static final String APPNAME = "appname";
    	private static final String APPID = "appid";
    	private static final String LEVEL = "level";

    	@Override
    	public void closedCallBack(ClosedCallBackEvent event) {
    		IFormView view = event.getView();
    		// The pageId is added to the content for every level, so the page that receives it can
    		// tell which view replied.
    		String pageId = view.getPageId();//回传目标pageId
    		IFrameMessage message = new IFrameMessage();
    		message.setType("openAppMenuForm");
    		// A null result means the chooser closed without returning data; in that case no
    		// message is posted and no tip is shown.
    		Map<String,Object> rs = (Map<String, Object>)event.getReturnData();
    		if(rs != null){
				Map<String,String> result = new HashMap<String,String>(16);
				// All three of level, appid and appname must be present; otherwise the "returned
				// data is empty" tip is shown and nothing is posted.
				if(rs.containsKey(LEVEL) && rs.containsKey(APPID) && rs.containsKey(APPNAME)){
					String level = rs.get(LEVEL).toString();
					// Levels are compared case-insensitively, and each deeper level adds three
					// menu fields. Counting level, an appnode posts 7 entries, a firmenunode 10
					// and a secmenunode 13, with pageId added to each.
					if("appnode".equalsIgnoreCase(level)) {
						result.put(LEVEL,level);
						result.put(CLOUD_ID,rs.get(CLOUDID).toString());//回传云
						result.put(CLOUD_NUMBER,rs.get(CLOUDNUMBER).toString());
						result.put(CLOUD_NAME,rs.get(CLOUDNAME).toString());
						result.put(APP_ID,rs.get(APPID).toString());//回传应用
						result.put(APP_NUMBER,rs.get(APPNUMBER).toString());
						result.put(APP_NAME,rs.get(APPNAME).toString());
					}else if ("firmenunode".equalsIgnoreCase(level)){
						result.put(LEVEL,level);
						result.put(CLOUD_ID,rs.get(CLOUDID).toString());//回传云
						result.put(CLOUD_NUMBER,rs.get(CLOUDNUMBER).toString());
						result.put(CLOUD_NAME,rs.get(CLOUDNAME).toString());
						result.put(APP_ID,rs.get(APPID).toString());//回传应用
						result.put(APP_NUMBER,rs.get(APPNUMBER).toString());
						result.put(APP_NAME,rs.get(APPNAME).toString());
						result.put("appMenuId",rs.get("menuid").toString());
						result.put("appMenuNumber",rs.get("menunumber").toString());
						result.put("appMenuName",rs.get("menuname").toString());
					} else if ("secmenunode".equalsIgnoreCase(level)){
						result.put(LEVEL,level);
						result.put(CLOUD_ID,rs.get(CLOUDID).toString());//回传云
						result.put(CLOUD_NUMBER,rs.get(CLOUDNUMBER).toString());
						result.put(CLOUD_NAME,rs.get(CLOUDNAME).toString());
						result.put(APP_ID,rs.get(APPID).toString());//回传应用
						result.put(APP_NUMBER,rs.get(APPNUMBER).toString());
						result.put(APP_NAME,rs.get(APPNAME).toString());
						result.put("appMenuId",rs.get("menuid").toString());
						result.put("appMenuNumber",rs.get("menunumber").toString());
						result.put("appMenuName",rs.get("menuname").toString());
						result.put("appMenuId2",rs.get("menuid2").toString());
						result.put("appMenuNumber2",rs.get("menunumber2").toString());
						result.put("appMenuName2",rs.get("menuname2").toString());
					}else {
						// After this tip, execution still reaches the posting step below, so a
						// message whose content holds only pageId is sent.
						view.showTipNotification(Messages.getMLS(
								"ABIUtil_6",
								"获取应用菜单失败，返回的level不在协议范围内。",
								Messages.ProjectName.BOS_ABI_PLUGIN));
					}
					result.put("pageId",pageId);
					message.setContent(result);
					// postMessage is invoked on the control keyed iframeap, with the message as
					// its single argument.
					IClientViewProxy proxy = view.getService(IClientViewProxy.class);
					proxy.invokeControlMethod("iframeap", "postMessage", new Object[]{message});
				}else {//返回结果为空
		    		view.showTipNotification(Messages.getMLS(
		    				"ABIUtil_7",
		    				"获取应用菜单失败，返回的数据为空。",
		    				Messages.ProjectName.BOS_ABI_PLUGIN));
		    	}

    		}
    	}
    	
    }
    
}
