/*
 * Form plugin that points the iframe at the ABI portal home in its mobile light-app route. It
 * passes the page id plus the from and debug custom parameters, and it captions the form with a
 * localized title.
 */
package kd.bos.abi.plugin;

import java.util.EventObject;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * ABI中，lapp移动端首页实现.
 */
public class ABILappMobileHomePlugin extends AbstractABISharedPlugin {

    private static final String PAGE_ID = "pageId";
    private static final String FROM = "from";

    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        String from = (String) showParameter.getCustomParam(FROM);
        String debug = (String) showParameter.getCustomParam("debug");
        String pageId = view.getPageId();
        String sUrl = ABIUtil.getABIURL("/abi/portal/abi_home.html");
        sUrl = ABIUtil.appendParamToUrl(sUrl, PAGE_ID, pageId);
        sUrl = ABIUtil.appendParamToUrl(sUrl, FROM, from);
        sUrl = ABIUtil.appendParamToUrl(sUrl, "debug", debug);
        // The route is added last so that every appended parameter comes before the # fragment.
        sUrl = (sUrl + "#/mobile-light-app");

        IFrame frame = (IFrame) view.getControl("iframeap");
        ABIUtil.setABIIframeSrc(view, frame, sUrl);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        // 获取标题
        String title = Messages.getMLS("ABISubjectManagePlugin_Title", "ABI", Messages.ProjectName.BOS_ABI_PLUGIN);
        showParameter.setCaption(title);
    }
}
