/*
 * Helpers of the HTTP stand-in's handlers: a request's parameters (query string, form or JSON
 * body) and the reply.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

final class Exchanges {

	static final ObjectMapper JSON = new ObjectMapper();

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
			JSON.readTree(body).fields().forEachRemaining(e -> params.put(e.getKey(), e.getValue().asText()));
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
		byte[] bytes = (answer instanceof String ? (String) answer : JSON.writeValueAsString(answer))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
