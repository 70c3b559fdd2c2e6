// Stand-in for the host platform: a control that shows an analysis and fires linkage.
package kd.bos.form.control;

import java.util.List;

public interface IQingAnalysis {

	void fireLinkageInfo(List<String> ids, String pageId, String formId, String appId);
}
