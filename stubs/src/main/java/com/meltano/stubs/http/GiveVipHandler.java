/*
 * Stand-in for the VIP top-up interface (dictionary value "giveVipUrl", called by ReciveMQJob):
 * GET userval, usertype, channel, timestamp, signature, orderid, viptype, vipid, vipval, apptype.
 * The answer is JSON {"resultcode":"0","errorinfo":"直充成功","orderid":..,"vipid":..}; a missing
 * parameter gives resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class GiveVipHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userval", "usertype", "channel", "timestamp", "signature", "orderid",
				"viptype", "vipid", "vipval", "apptype");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("errorinfo", ok ? "直充成功" : "参数不完整");
		answer.put("orderid", params.get("orderid"));
		answer.put("vipid", params.get("vipid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
