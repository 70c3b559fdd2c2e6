/*
 * Form plugin for the ABI subject-management page. Shown at top level, it loads the portal home
 * into the iframe with the page id and the inherited redirect parameter. Opened inside a parent
 * view, it sends the user to the abi_apphome form instead.
 */
package kd.bos.abi.plugin;

import java.util.EventObject;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * ABI中，主题管理的实现.
 */
public class ABISubjectManagePlugin extends AbstractABISharedPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();
        // Closing and returning right after openUrl means the iframe is never set for a nested
        // view.
        if (view.getParentView() != null) {
            view.openUrl("?formId=abi_apphome");
            view.close();
            return;
        }
        String pageId = view.getPageId();
        String sUrl = ABIUtil.getABIURL("/abi/portal/abi_home.html");
        sUrl = ABIUtil.appendParamToUrl(sUrl, "pageId", pageId);
        sUrl = appendRedirectAbiParam(sUrl);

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
