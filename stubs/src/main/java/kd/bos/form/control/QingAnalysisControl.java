// Stand-in for the host platform: the analysis control; linkage shows a list of formId for the ids through ABIUtil.showForm.
package kd.bos.form.control;

import java.util.List;

import kd.bos.abi.plugin.ABIUtil;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;

public class QingAnalysisControl extends Control implements IQingAnalysis {

	public QingAnalysisControl(String key) {
		super(key);
	}

	@Override
	public void fireLinkageInfo(List<String> ids, String pageId, String formId, String appId) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formId);
		parameter.setFormId("bos_list");
		parameter.setAppId(appId);
		LinkQueryPkIdCollection pkIds = new LinkQueryPkIdCollection();
		pkIds.addAll(ids);
		parameter.setLinkQueryPkIdCollection(pkIds);
		ABIUtil.showForm(pageId, getView(), parameter);
	}
}
