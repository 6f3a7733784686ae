/*
 * Helpers of the HTTP stand-in's handlers: a request's parameters (query string, form or a flat
 * JSON object body) and the reply (text, or a flat JSON object). JDK only, so the stand-in runs
 * from stubs/target/classes alone.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

final class Exchanges {

	/** a field of a flat JSON object: "name": "text" or "name": number/true/false/null */
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	private Exchanges() {
	}

	/**
	 * The query string's parameters, then those of the body: a JSON object's fields as text, or
	 * name=value pairs.
	 */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		putPairs(params, exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			Matcher m = FIELD.matcher(body);
			while (m.find()) {
				params.put(m.group(1), m.group(2) != null ? m.group(2).replace("\\/", "/").replace("\\\"", "\"") : m.group(3));
			}
		} else {
			putPairs(params, body);
		}
		return params;
	}

	private static void putPairs(Map<String, String> params, String pairs) {
		if (pairs == null || pairs.isEmpty()) {
			return;
		}
		for (String pair : pairs.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static boolean present(Map<String, String> params, String... names) {
		for (String name : names) {
			String value = params.get(name);
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	static void reply(HttpExchange exchange, int status, Object answer) throws IOException {
		byte[] bytes = (answer instanceof Map ? json((Map<?, ?>) answer) : String.valueOf(answer))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * A flat JSON object of the map: null and numbers as they are, everything else as text.
	 */
	private static String json(Map<?, ?> map) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object v = e.getValue();
			json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
			json.append(v == null || v instanceof Number ? String.valueOf(v)
					: '"' + String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"") + '"');
		}
		return json.append('}').toString();
	}
}
