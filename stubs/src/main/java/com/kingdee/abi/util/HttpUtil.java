// Stand-in for the analytics server: HTTP calls over java.net; a failed call gives null.
package com.kingdee.abi.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

	public static String post(String url, Map<String, String> headers, String body) {
		return call("POST", url, headers, body, null);
	}

	/** params are added to the query string; a positive timeout (ms) bounds the call. */
	public static String get(String url, Map<String, String> headers, Map<String, String> params, Integer timeout) {
		StringBuilder target = new StringBuilder(url);
		if (params != null) {
			params.forEach((k, v) -> target.append(target.indexOf("?") < 0 ? '?' : '&').append(k).append('=')
					.append(java.net.URLEncoder.encode(v, StandardCharsets.UTF_8)));
		}
		return call("GET", target.toString(), headers, null, timeout);
	}

	private static String call(String method, String url, Map<String, String> headers, String body, Integer timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(timeout != null && timeout > 0 ? timeout : 10000);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			if (headers != null) {
				headers.forEach(connection::setRequestProperty);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() >= 400) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}
}
