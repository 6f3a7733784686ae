/*
 * Stand-in for the Hainan SMS platform (/sms-platform/sms, called by HnSmsJob): GET mob, content.
 * The answer is JSON {"resultcode":"0","mob":..,"length":<characters of content>} when both are
 * present, else resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HnSmsHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "mob", "content");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("mob", params.get("mob"));
		answer.put("length", ok ? params.get("content").length() : 0);
		Exchanges.reply(exchange, 200, answer);
	}
}
