/*
 * Opens a multi-select list of enabled perm_role records, with rows preselected from the event
 * arguments. When the list closes, the nested callback posts a perm_role IFrameMessage to the
 * iframeap control. The message carries confirm with an id-to-name map of the chosen rows, or
 * cancel when nothing was returned.
 */
package kd.bos.abi.plugin.actionhandler;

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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.JSONUtils;

public class OpenRoleFormActionHandler implements IABIActionHandler {

    private static final Log logger = LogFactory.getLog(OpenRoleFormActionHandler.class);
    
    @Override
    public String getActionName() {
        return "openRoleForm";
    }

    @Override
    public void handle(CustomEventArgs e, IFormView view) {
    	String eventArgs = e.getEventArgs();
    	
		// The same id names the list form and serves as the callback's action id.
		String billFormId = "perm_role";
		ListShowParameter  param = ShowFormHelper.createShowListForm(billFormId, true);
		param.setMultiSelect(true);// 多选
		param.setShowApproved(true);
		param.setShowTitle(false);
		CloseCallBack closeCallBack = new CloseCallBack(OpenRoleFormClosedCallback.class.getName(), billFormId);
		param.setCloseCallBack(closeCallBack);
		List<QFilter> qFilters =  new ArrayList<>();
		// Only records whose enable field is true are listed.
		QFilter enableFilter = new QFilter("enable", "=", true);
		qFilters.add(enableFilter);
		param.setListFilterParameter(new ListFilterParameter(qFilters, null));
		//选中行
		try {
			// eventArgs must be a JSON array of primary keys. If parsing throws IOException, the
			// raw arguments are logged and the list still opens with no rows preselected.
			ArrayList array = JSONUtils.cast(eventArgs, ArrayList.class);
			param.setSelectedRows(array.toArray());
		} catch (IOException e1) {
			logger.error("eventArgs:" + eventArgs, e1);
		}
		param.setHasRight(true);
		view.showForm(param);
    }
    
    public static class OpenRoleFormClosedCallback implements ICloseCallBack{
    	
    	@Override
    	public void closedCallBack(ClosedCallBackEvent event) {
    		IFormView view = event.getView();
    		String pageId = view.getPageId();//回传目标pageId
    		IFrameMessage message = new IFrameMessage();
    		message.setType("perm_role");
    		message.setOrigin(pageId);
    		// Null return data means the list closed without a confirmed selection, so the
    		// callback reports cancel.
    		ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection)event.getReturnData();
    		 Map<Object,Object> rs = new HashMap<>(8);
    		 if (selectedRowCollection != null) {
    			 rs.put("operation", "confirm");
    			 Map<Object,String> selecteds = new HashMap<>(4);
    			 for (ListSelectedRow listSelectedRow : selectedRowCollection) {
    				 Object id = listSelectedRow.getPrimaryKeyValue();
    				 String name = listSelectedRow.getName();
    				 // Entries are keyed by primary key, so a repeated id keeps its last name. For
    				 // example, rows 1 "A" and 2 "B" give selecteds {1:"A", 2:"B"}.
    				 selecteds.put(id, name);
    			 }
    			 rs.put("selecteds", selecteds);
    		 }else {
    			 rs.put("operation", "cancel");
    		 }
    		 // pageId is sent both as the message origin and inside the content.
    		 rs.put("pageId", pageId);
    		 message.setContent(rs);
    		 IClientViewProxy proxy = view.getService(IClientViewProxy.class);
    		 proxy.invokeControlMethod("iframeap", "postMessage", new Object[]{message});
    	}
    	
    }
}
