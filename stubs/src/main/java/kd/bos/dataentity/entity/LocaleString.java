// Stand-in for the host platform: a text per language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public static LocaleString fromMap(Map<String, String> texts) {
		LocaleString value = new LocaleString();
		value.putAll(texts);
		return value;
	}

	/** The text of the request's language, else the zh_CN text. */
	public String getLocaleValue() {
		String text = get(RequestContext.get().getLang().name());
		return text != null ? text : get("zh_CN");
	}
}
