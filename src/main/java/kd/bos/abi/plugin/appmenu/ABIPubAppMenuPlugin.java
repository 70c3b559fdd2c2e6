/*
 * Before the form binds its data, this plugin builds the address of a published chart or dashboard
 * page and loads it into the form's "iframeap" frame. It reads the publishRecordId, caption and
 * recordType custom parameters, the same keys that ABIPublishedAppMenuExtPlugin writes into each
 * menu's params JSON. The caption also becomes the form's title.
 */
package kd.bos.abi.plugin.appmenu;

import java.util.EventObject;
import java.util.Map;

import kd.bos.abi.plugin.ABIUtil;
import kd.bos.abi.plugin.AbstractABISharedPlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;

public class ABIPubAppMenuPlugin extends AbstractABISharedPlugin {

    private static final String CHART_TYPE = "0";
    private static final String DASHBOARD_TYPE = "1";

    @Override
    public void beforeBindData(EventObject e) {
        IFormView view = getView();
        String pageId = view.getPageId();
        String sUrl = "";
        FormShowParameter parameter = view.getFormShowParameter();
        Map<String, Object> map = parameter.getCustomParams();
        // With no custom params the method returns here, so the frame's source is never set.
        if (map == null) {
            return;
        }
        if (map.containsKey("caption") && map.get("caption") != null) {
            parameter.setCaption(map.get("caption").toString());
        }
        // Only recordType "0" (chart) or "1" (dashboard) builds an address, and only when
        // publishRecordId is present. In every other case sUrl stays the empty string and that is
        // what reaches the frame.
        if (map.get("publishRecordId") != null) {
            if (CHART_TYPE.equals(map.get("recordType"))) {
                sUrl = ABIUtil.getABIURL("/abi/chartPublishViewEntrance.do");
                sUrl = ABIUtil.appendParamToUrl(sUrl, "publishRecordId", map.get("publishRecordId").toString());
                // The hosting view's page id goes into the address so the embedded page receives
                // it as a parameter.
                sUrl = ABIUtil.appendParamToUrl(sUrl, "pageId", pageId);
            } else if (DASHBOARD_TYPE.equals(map.get("recordType"))) {
                sUrl = ABIUtil.getABIURL("/abi/dashboardPublishViewEntrance.do");
                sUrl = ABIUtil.appendParamToUrl(sUrl, "publishRecordId", map.get("publishRecordId").toString());
                sUrl = ABIUtil.appendParamToUrl(sUrl, "pageId", pageId);
            }
        }
        // The frame control is looked up by key and must exist on the form, because the cast and
        // setABIIframeSrc both depend on it.
        IFrame iframe = (IFrame) view.getControl("iframeap");
        ABIUtil.setABIIframeSrc(view, iframe, sUrl);
    }
}
