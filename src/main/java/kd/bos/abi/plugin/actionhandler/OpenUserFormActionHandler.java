/*
 * Opens a list of enabled bos_user records as a picker and posts the selection back to the
 * iframeap control. The JSON payload chooses single or multiple selection, the disabled-filter
 * option and the preselected ids. When the list closes, the nested callback sends a bos_user
 * IFrameMessage carrying confirm with an id-to-name map, or cancel.
 */
package kd.bos.abi.plugin.actionhandler;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;

public class OpenUserFormActionHandler implements IABIActionHandler {

    @Override
    public String getActionName() {
        return "openUserForm";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
    	String eventArgs = e.getEventArgs();
    	JSONObject jsonObject = JSONObject.parseObject(eventArgs);
		String billFormId = "bos_user";
		ListShowParameter  param = ShowFormHelper.createShowListForm(billFormId, true);
		boolean multiSelect = true;// 多选还是单选
		// Selection is single only when isSingle is present and true; absent or false keeps
		// multi-select.
		if (jsonObject.containsKey("isSingle") && jsonObject.getBoolean("isSingle")){
		    multiSelect = false;
        }
		param.setMultiSelect(multiSelect);

        // When isShowDisabledFilter is true, the list is opened with setF7ClickByFilter(true);
        // otherwise that setting is left unchanged.
        if (jsonObject.containsKey("isShowDisabledFilter") && jsonObject.getBoolean("isShowDisabledFilter")){
            param.setF7ClickByFilter(true);
        }
		param.setShowApproved(true);
		param.setShowTitle(false);
		CloseCallBack closeCallBack = new CloseCallBack(OpenUserFormClosedCallback.class.getName(), billFormId);
		param.setCloseCallBack(closeCallBack);
		List<QFilter> qFilters =  new ArrayList<>();
		// Only records whose enable field is true are listed.
		QFilter enableFilter = new QFilter("enable", "=", true);
		qFilters.add(enableFilter);
		param.setListFilterParameter(new ListFilterParameter(qFilters, null));
		// Passed to the list as the custom param externalUserType with the value "all".
		param.setCustomParam("externalUserType", "all");

		try {
            // arrUserId is read as a JSON array string of primary keys. An IOException is
            // swallowed without logging, so the list then opens with nothing preselected.
            ArrayList array = JSONUtils.cast(jsonObject.getString("arrUserId"),ArrayList.class);
            param.setSelectedRows(array.toArray());
        } catch (IOException ioException) {
        }
		param.setHasRight(true);
		view.showForm(param);
    }
    
    /**
     * Builds the same message shape as the role picker, but with type bos_user: the operation, a
     * selecteds map from primary key to name, and pageId.
     */
    public static class OpenUserFormClosedCallback implements ICloseCallBack{
    	
    	@Override
    	public void closedCallBack(ClosedCallBackEvent event) {
    		IFormView view = event.getView();
    		String pageId = view.getPageId();//回传目标pageId
    		IFrameMessage message = new IFrameMessage();
    		message.setType("bos_user");
    		message.setOrigin(pageId);
    		// Null return data means the list closed without confirming, so the callback reports
    		// cancel and sends no selecteds entry.
    		ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection)event.getReturnData();
    		 Map<Object,Object> rs = new HashMap<>(8);
    		 if (selectedRowCollection != null) {
    			 rs.put("operation", "confirm");
    			 Map<Object,String> selecteds = new HashMap<>(4);
    			 for (ListSelectedRow listSelectedRow : selectedRowCollection) {
    				 Object id = listSelectedRow.getPrimaryKeyValue();
    				 String name = listSelectedRow.getName();
    				 // A repeated primary key overwrites the earlier entry, keeping the last name.
    				 selecteds.put(id, name);
    			 }
    			 rs.put("selecteds", selecteds);
    		 }else {
    			 rs.put("operation", "cancel");
    		 }
    		 rs.put("pageId", pageId);
    		 message.setContent(rs);
    		 IClientViewProxy proxy = view.getService(IClientViewProxy.class);
    		 proxy.invokeControlMethod("iframeap", "postMessage", new Object[]{message});
    	}
    	
    }
}
