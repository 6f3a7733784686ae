/*
 * Stand-in for the SMS gateway's send interface (/smsbusi/sms/send, called by ActiveMango3JSJob,
 * VipSmsSpidSendJob, and with a template by OrderSmsMonthJob and CShandleSmsTempJob; the same
 * protocol at /xsbusi/sms/send, called by CShandleSmsConfJob). GET userid (DES-encrypted number),
 * smsid, timestamp, sign, and content or a template's contentid with its vars. The answer is JSON
 * {"resultcode":"0","errorinfo":"成功","smsid":..,"userid":..,"length":<characters of content or
 * vars>}; a request missing a parameter gets HTTP 400.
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
		String text = Exchanges.present(params, "content") ? params.get("content")
				: Exchanges.present(params, "contentid", "vars") ? params.get("vars") : null;
		if (text == null || !Exchanges.present(params, "userid", "smsid", "timestamp", "sign")) {
			Exchanges.reply(exchange, 400, "missing parameter");
			return;
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", "0");
		answer.put("errorinfo", "成功");
		answer.put("smsid", params.get("smsid"));
		answer.put("userid", params.get("userid"));
		answer.put("length", text.length());
		Exchanges.reply(exchange, 200, answer);
	}
}
