// Stand-in for the host platform: builds common show parameters.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

	public static ListShowParameter createShowListForm(String billFormId, boolean lookUp) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(billFormId);
		parameter.setFormId("bos_list");
		parameter.setLookUp(lookUp);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		return parameter;
	}
}
