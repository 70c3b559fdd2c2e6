// Stand-in for the host platform: what a list form is opened with.
package kd.bos.list;

import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

	private String billFormId;
	private boolean hasRight;
	private boolean lookUp;
	private boolean multiSelect = true;
	private boolean showApproved;
	private boolean f7ClickByFilter;
	private Object selectedRow;
	private Object[] selectedRows;
	private LinkQueryPkIdCollection linkQueryPkIdCollection;
	private ListFilterParameter listFilterParameter;
	private FormConfig formConfig;

	public void initFormConfig() {
		if (formConfig == null) {
			formConfig = new FormConfig();
		}
	}

	public String getBillFormId() { return billFormId; }
	public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
	public boolean isHasRight() { return hasRight; }
	public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }
	public boolean isLookUp() { return lookUp; }
	public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
	public boolean isMultiSelect() { return multiSelect; }
	public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
	public boolean isShowApproved() { return showApproved; }
	public void setShowApproved(boolean showApproved) { this.showApproved = showApproved; }
	public boolean isF7ClickByFilter() { return f7ClickByFilter; }
	public void setF7ClickByFilter(boolean f7ClickByFilter) { this.f7ClickByFilter = f7ClickByFilter; }
	public Object getSelectedRow() { return selectedRow; }
	public void setSelectedRow(Object selectedRow) { this.selectedRow = selectedRow; }
	public Object[] getSelectedRows() { return selectedRows; }
	public void setSelectedRows(Object[] selectedRows) { this.selectedRows = selectedRows; }
	public LinkQueryPkIdCollection getLinkQueryPkIdCollection() { return linkQueryPkIdCollection; }
	public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection collection) { this.linkQueryPkIdCollection = collection; }
	public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
	public void setListFilterParameter(ListFilterParameter listFilterParameter) { this.listFilterParameter = listFilterParameter; }
	public FormConfig getFormConfig() { return formConfig; }
	public void setFormConfig(FormConfig formConfig) { this.formConfig = formConfig; }
}
