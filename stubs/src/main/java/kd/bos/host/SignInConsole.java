// Stand-in for the sign-in console: a localhost HTTP server that exchanges one-time codes for tokens and answers the user bound to a token.
package kd.bos.host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInConsole {

	private final HttpServer server;
	/** One-time code, and then access token, to the user {phone, email, username}. */
	private final Map<String, Map<String, Object>> codes = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();

	private SignInConsole(HttpServer server) {
		this.server = server;
	}

	/** Binds 127.0.0.1 on a free port. */
	public static SignInConsole start() throws IOException {
		SignInConsole console = new SignInConsole(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		console.server.createContext("/console/api/open/auth/token/exchange", console::exchange);
		console.server.createContext("/console/api/open/auth/token/userinfo", console::userInfo);
		console.server.start();
		return console;
	}

	/** A one-time code the console knows, bound to a user with this phone and email (either may be null). */
	public void addUser(String code, String phone, String email) {
		Map<String, Object> user = new HashMap<>();
		user.put("userId", "u-" + code);
		user.put("username", "user-" + code);
		user.put("phone", phone);
		user.put("email", email);
		codes.put(code, user);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void exchange(HttpExchange http) throws IOException {
		JSONObject body = JSON.parseObject(new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, Object> user = body == null ? null : codes.remove(String.valueOf(body.get("code")));
		if (!"POST".equals(http.getRequestMethod()) || user == null) {
			answer(http, "40001", "invalid code", null);
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		Map<String, Object> data = new HashMap<>();
		data.put("accessToken", token);
		data.put("refreshToken", UUID.randomUUID().toString());
		data.put("userId", user.get("userId"));
		answer(http, "0", "ok", data);
	}

	private void userInfo(HttpExchange http) throws IOException {
		String auth = http.getRequestHeaders().getFirst("Authorization");
		Map<String, Object> user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
		if (user == null) {
			answer(http, "40101", "invalid token", null);
			return;
		}
		answer(http, "0", "ok", user);
	}

	private static void answer(HttpExchange http, String code, String message, Map<String, Object> data) throws IOException {
		JSONObject envelope = new JSONObject();
		envelope.put("code", code);
		envelope.put("message", message);
		envelope.put("data", data);
		byte[] bytes = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
		http.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		http.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = http.getResponseBody()) {
			out.write(bytes);
		}
	}
}
