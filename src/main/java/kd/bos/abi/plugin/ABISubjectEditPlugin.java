/*
 * Form plugin that opens the ABI subject-editing route inside the iframe. It forwards the page id,
 * space id, subject id, subject name and origin from the custom parameters. It also captions the
 * form with a localized title that contains the subject name.
 */
package kd.bos.abi.plugin;

import java.util.EventObject;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * ABI中，编辑主题的实现.
 */
public class ABISubjectEditPlugin extends AbstractABISharedPlugin {

    private static final String PAGE_ID = "pageId";
    private static final String SUBJECT_ID = "subjectId";
    private static final String SUBJECT_NAME = "subjectName";
    private static final String FROM = "from";
    private static final String SPACE_ID = "spaceId";

    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        // All four values come straight from the custom parameters and are null when the caller
        // omits them.
        String subjectId = (String) showParameter.getCustomParam(SUBJECT_ID);
        String subjectName = (String) showParameter.getCustomParam(SUBJECT_NAME);
        String from = (String) showParameter.getCustomParam(FROM);
        String spaceId = (String) showParameter.getCustomParam(SPACE_ID);
        String pageId = view.getPageId();
        // Unlike the home pages, the route is already in the base URL before any parameter is
        // appended.
        String sUrl = ABIUtil.getABIURL("/abi/portal/abi_home.html#/theme-edit");
        sUrl = ABIUtil.appendParamToUrl(sUrl, PAGE_ID, pageId);
        sUrl = ABIUtil.appendParamToUrl(sUrl, SPACE_ID, spaceId);
        sUrl = ABIUtil.appendParamToUrl(sUrl, SUBJECT_ID, subjectId);
        sUrl = ABIUtil.appendParamToUrl(sUrl, SUBJECT_NAME, subjectName);
        sUrl = ABIUtil.appendParamToUrl(sUrl, FROM, from);
        IFrame frame = (IFrame) view.getControl("iframeap");
        ABIUtil.setABIIframeSrc(view, frame, sUrl);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        // 获取标题
        String title = Messages.getMLS("ABISubjectEditPlugin_Title", "ABI-编辑主题-%s", Messages.ProjectName.BOS_ABI_PLUGIN);
        // The template's %s receives the subjectName parameter, so a subject Sales with the
        // default text gives ABI-编辑主题-Sales, and a missing name prints as null.
        title = String.format(title, (String) showParameter.getCustomParam(SUBJECT_NAME));
        showParameter.setCaption(title);
    }
}
