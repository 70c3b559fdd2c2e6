// Stand-in for the host platform: JSON casts, handed on to fastjson.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

	public static <T> T cast(String json, Class<T> type) throws IOException {
		return cast(json, type, null);
	}

	/** Reads json as the collection type, converting each element to elementType when one is given. */
	@SuppressWarnings("unchecked")
	public static <T> T cast(String json, Class<?> type, Class<?> elementType) throws IOException {
		if (json == null) {
			throw new IOException("no JSON to cast");
		}
		try {
			if (elementType != null) {
				return (T) JSON.parseArray(json, elementType);
			}
			return (T) JSON.parseObject(json, type);
		} catch (RuntimeException e) {
			throw new IOException("bad JSON: " + e.getMessage(), e);
		}
	}
}
