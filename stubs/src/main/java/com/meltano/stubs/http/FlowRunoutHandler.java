/*
 * Stand-in for the partner's daily report of "flow used up" SMS (dictionary value everysmsUrl,
 * path /flowrunout/notify, called by EverySmsJob): POST JSON {"date":"yyyy-MM-dd","sendnumber":n}.
 * The answer is JSON {"code":"0","message":"收到<date>:<n>"} when date is a yyyy-MM-dd date and
 * sendnumber a number, else code "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FlowRunoutHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String date = params.get("date");
		String number = params.get("sendnumber");
		boolean ok = date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") && number != null && number.matches("\\d+");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", ok ? "0" : "1");
		answer.put("message", ok ? "收到" + date + ":" + number : "参数有误");
		Exchanges.reply(exchange, 200, answer);
	}
}
