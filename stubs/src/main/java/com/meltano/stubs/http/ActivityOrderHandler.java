/*
 * Stand-in for the activity interface's continuation and order calls (dictionary values
 * "continueOrderUrl" and "continueVipUrl", called by ContinueOrder and ContinueVIP; the
 * -Dpretoorder.url address of PreToOrderJob): GET userid, cpid, spid and the call's other fields.
 * The answer is JSON {"resultcode":"0","errorinfo":"成功","userid":..,"spid":..}; a missing userid,
 * cpid or spid gives resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ActivityOrderHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "cpid", "spid");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("errorinfo", ok ? "成功" : "参数不完整");
		answer.put("userid", params.get("userid"));
		answer.put("spid", params.get("spid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
