/*
 * Stand-in for the channel's VIP result call-back (dictionary value "vipRetryCallBackUrl", called by
 * BackBusiVipAsynJob): GET orderid, resultcode, resultinfo, userid (DES-encrypted). The answer is
 * JSON {"result":"0","orderid":..,"resultcode":..}; a missing orderid, resultcode or userid gives
 * result "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class VipCallBackHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", Exchanges.present(params, "orderid", "resultcode", "userid") ? "0" : "1");
		answer.put("orderid", params.get("orderid"));
		answer.put("resultcode", params.get("resultcode"));
		Exchanges.reply(exchange, 200, answer);
	}
}
