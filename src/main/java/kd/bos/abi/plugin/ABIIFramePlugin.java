/*
 * Form plugin that loads an ABI page into an embedded iframe. When the form is opened as a mobile
 * linkage list, it instead hides the title and close button and launches a linkage jump after
 * binding. beforeBindData builds the iframe URL from custom parameters, afterBindData runs the
 * jump, and preOpenForm sets the caption. mobileLinkageListOpened is the only state kept between
 * these events.
 */
package kd.bos.abi.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.abi.plugin.actionhandler.LinkageJumpActionHandler;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * ABI中通过iframe方式嵌入页面的实现.
 */
public class ABIIFramePlugin extends AbstractABISharedPlugin {
    
    private boolean mobileLinkageListOpened;

    private static final String TITLE = "title";
    
    public void beforeBindData(EventObject e) {
        IFormView view = this.getView();
        String pageId = view.getPageId();
        IFrame iframe = (IFrame) view.getControl("iframeap");
        FormShowParameter showParameter = view.getFormShowParameter();
        // In linkage-list mode the src parameter is never read, so callers may leave it out.
        if (isMobileLinkageList(showParameter)) {
            showParameter.setShowTitle(false);
            showParameter.setShowClose(false);
            return;
        }
        String title = (String) showParameter.getCustomParam(TITLE);
        // Outside linkage-list mode src is required: a null value throws at the contains check
        // below.
        String src = (String) showParameter.getCustomParam("src");

        // For example, a src of #/report becomes the abi_home.html URL followed by #/report.
        if (!src.contains("/abi/")) {
            src = ABIUtil.getABIURL("/abi/portal/abi_home.html") + src; // 否则认为是一个标准页面
        }
        // The append order fixes the parameter order: pageId, skin, title, account parameters,
        // then the inherited redirect parameter.
        src = ABIUtil.appendParamToUrl(src, "pageId", pageId);
        src = ABIUtil.appendParamToUrl(src, "skin", ABIUtil.getABITheme());
        src = ABIUtil.appendParamToUrl(src, TITLE, title);
        src = ABIUtil.appendAccountParamToUrl(src);
        src = appendRedirectAbiParam(src);

        ABIUtil.setABIIframeSrc(view, iframe, src);
        
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        if (!mobileLinkageListOpened && isMobileLinkageList(showParameter)) {
            mobileLinkageListOpened = true;// 防止多次打开联查列表插件
            JSONObject jsonArguments = new JSONObject();
            jsonArguments.put("bizUiId", showParameter.getCustomParam("bizUiId"));
            jsonArguments.put("foreignKeyMembersCachedId",
                    showParameter.getCustomParam("foreignKeyMembersCachedId"));
            jsonArguments.put("pkDataType", showParameter.getCustomParam("pkDataType"));

            String pageId = (String) showParameter.getCustomParam("pageId");
            String appId = (String) showParameter.getCustomParam("appId");

            // pageId and appId are added only when present, while the first three keys are put
            // even when null.
            if (pageId != null) {
                jsonArguments.put("pageId", pageId);
            }
            if (appId != null) {
                jsonArguments.put("appId", appId);
            }
            LinkageJumpActionHandler jumpActionHandler = new LinkageJumpActionHandler();
            jumpActionHandler.doJumpAction(jsonArguments.toJSONString(), this.getView(), false);
        }
        
    }
    
    private boolean isMobileLinkageList(FormShowParameter showParameter) {
        // Only the string true, in any case, enables the mode; a missing parameter or a null
        // parameter set gives false.
        return showParameter != null && Boolean.parseBoolean((String) showParameter.getCustomParam("abiMobileLinkageList"));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        // 获取标题
        String title = (String) showParameter.getCustomParam(TITLE);
        // The caption uses the same title parameter that beforeBindData appends to the iframe URL.
        showParameter.setCaption(title);
    }
    
}
