// Stand-in for the analytics server: string checks.
package com.kingdee.abi.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence value) {
		return !isEmpty(value);
	}
}
