// Stand-in for the analytics server: JSON encoding, handed on to fastjson.
package com.kingdee.abi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonUtil {

	public static String encodeToString(Object value) {
		return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
	}

	public static <T> T decodeFromString(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
