/*
 * Stand-in for the queue-receiving interface (dictionary value "mqReciveUrl", called by VacMQJob
 * and the VAC order services): POST a flat JSON object whose "type" names the queue. The answer is
 * JSON {"resultcode":"0","type":..,"userid":..}; no type gives resultcode "1". Each accepted message
 * is kept, newest last, for a reader of this process (messages(type)).
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class MqReciveHandler implements HttpHandler {

	private static final Map<String, List<Map<String, String>>> MESSAGES = new ConcurrentHashMap<String, List<Map<String, String>>>();

	/** The messages accepted for the type so far. */
	public static List<Map<String, String>> messages(String type) {
		return MESSAGES.computeIfAbsent(type, k -> new ArrayList<Map<String, String>>());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "type");
		if (ok) {
			List<Map<String, String>> list = messages(params.get("type"));
			synchronized (list) {
				list.add(params);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("type", params.get("type"));
		answer.put("userid", params.get("userid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
