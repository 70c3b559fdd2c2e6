// Stand-in for the host platform: list form configurations, from the host's data.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {

	private static final Map<String, FormConfig> LIST_CONFIGS = new HashMap<>();

	public static void putListFormConfig(String formId, FormConfig config) {
		LIST_CONFIGS.put(formId, config);
	}

	public static FormConfig getListFormConfig(String formId) {
		return LIST_CONFIGS.getOrDefault(formId, new FormConfig());
	}
}
