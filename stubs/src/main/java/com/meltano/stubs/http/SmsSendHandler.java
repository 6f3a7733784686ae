/*
 * Stand-in for the SMS gateway's send interface (/smsbusi/sms/send, called by ActiveMango3JSJob).
 * GET userid (DES-encrypted number), smsid, timestamp, sign, content. The answer is JSON
 * {"resultcode":"0","smsid":..,"userid":..,"length":<characters of content>}; a request missing a
 * parameter gets HTTP 400.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SmsSendHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		if (!Exchanges.present(params, "userid", "smsid", "timestamp", "sign", "content")) {
			Exchanges.reply(exchange, 400, "missing parameter");
			return;
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", "0");
		answer.put("smsid", params.get("smsid"));
		answer.put("userid", params.get("userid"));
		answer.put("length", params.get("content").length());
		Exchanges.reply(exchange, 200, answer);
	}
}
