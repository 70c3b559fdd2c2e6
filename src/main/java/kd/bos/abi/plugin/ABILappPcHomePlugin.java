/*
 * Form plugin that points the iframe at the ABI portal home for the PC light app. It passes the
 * page id, the from custom parameter and a tenant-configured list of navigation tabs, and it
 * captions the form with a localized title.
 */
package kd.bos.abi.plugin;

import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.EventObject;

import kd.bos.abi.plugin.i18n.Messages;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * ABI中，lapp pc端首页实现.
 */
public class ABILappPcHomePlugin extends AbstractABISharedPlugin {

    private static final String PAGE_ID = "pageId";
    private static final String FROM = "from";
    private static final String NAVTABS = "navTabs";

    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        String from = (String) showParameter.getCustomParam(FROM);
        String pageId = view.getPageId();
        String sUrl = ABIUtil.getABIURL("/abi/portal/abi_home.html");
        sUrl = ABIUtil.appendParamToUrl(sUrl, PAGE_ID, pageId);
        sUrl = ABIUtil.appendParamToUrl(sUrl, FROM, from);
        // The second argument is the fallback when the tenant property is not configured, and the
        // whole comma-separated list is sent as a single parameter value.
        String navTabs = SystemPropertyUtil.getTenantProperty("abi.lapp.pc.navTabs","xiaoK,dataPortal");
        sUrl = ABIUtil.appendParamToUrl(sUrl, NAVTABS, navTabs);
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
