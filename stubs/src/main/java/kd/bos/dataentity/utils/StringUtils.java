// Stand-in for the host platform: string checks.
package kd.bos.dataentity.utils;

public class StringUtils {

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
