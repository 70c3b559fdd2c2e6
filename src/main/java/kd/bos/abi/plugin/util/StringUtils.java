/*
 * String checks used by the plug-ins: empty means null or no characters, blank also counts
 * whitespace-only text.
 */
package kd.bos.abi.plugin.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
