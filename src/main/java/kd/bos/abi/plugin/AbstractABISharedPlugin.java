/*
 * Base form plugin shared by ABI pages. It hands custom events to ABIActionDispatcher and adds the
 * ABI iframe page as a custom control meta with loading suppressed. When the page closes, it marks
 * the ABI clients bound to that page id as closed through ClientManager. Subclasses can also take
 * a one-shot redirect value from the shared "abi" cache, keyed by the user's phone or email, and
 * append it to an ABI URL.
 */
package kd.bos.abi.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.abi.plugin.actionhandler.ABIActionDispatcher;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class AbstractABISharedPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(AbstractABISharedPlugin.class);

	protected static final String PARAM_REDIRECT_ABI = "redirectabi";

	@Override
	public void customEvent(CustomEventArgs e){
		ABIActionDispatcher.dispatch(e, getView());
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// The close event itself is not needed; only the page id of the current view matters.
		pageRelease(null);
	}

   @Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		Map<String,Object> mapEntry = new HashMap<String, Object>();
		mapEntry.put("id", ABIUtil.ABI_IFRAME_PAGE);
		// Tells the client not to show a loading indicator for the iframe page.
		mapEntry.put("noLoading", true);
		e.getItems().add(mapEntry);
		super.loadCustomControlMetas(e);
	}

	public void pageRelease(EventObject e) {
		IFormView view = getView();
		String pageId = view.getPageId();
		ClientManager.setClientsClosed(pageId);
	}

	/**
	 * 按当前用户的手机号或邮箱取出缓存中的 redirectabi 值（取后即删），并追加到跳转 abi 的 url。
	 */
	protected String appendRedirectAbiParam(String src) {
		try {
			RequestContext ctx = RequestContext.get();
			Long userId = ctx.getCurrUserId();
			// Sessions without a positive user id have no phone or email to look up, so the URL is
			// returned as given.
			if (userId == null || userId.longValue() <= 0L) {
				return src;
			}
			DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
			if (user == null) {
				return src;
			}
			String phone = user.getString("phone");
			String email = user.getString("email");

			DistributeSessionlessCache cache =
					CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");
			String redirectAbi = null;
			String hitIdentity = null;
			// Phone is tried first; email is consulted only when phone is empty or has no entry.
			// hitIdentity records which key produced the value so that exactly that entry is
			// removed.
			if (StringUtils.isNotEmpty(phone)) {
				redirectAbi = (String) cache.get("abi_redirect_abi_handoff", phone);
				hitIdentity = phone;
			}
			if (redirectAbi == null && StringUtils.isNotEmpty(email)) {
				redirectAbi = (String) cache.get("abi_redirect_abi_handoff", email);
				hitIdentity = email;
			}
			if (StringUtils.isNotEmpty(redirectAbi)) {
				// Removing the entry on use makes the redirect one-shot: a second call for the
				// same user appends nothing.
				cache.remove("abi_redirect_abi_handoff", hitIdentity);
				src = ABIUtil.appendParamToUrl(src, PARAM_REDIRECT_ABI, redirectAbi);
			}
		} catch (RuntimeException ex) {
			// Cache or lookup failures are logged and the URL is returned without the parameter,
			// so page loading is not blocked.
			logger.warn("append redirectabi failed: " + ex.getMessage(), ex);
		}
		return src;
	}
}
