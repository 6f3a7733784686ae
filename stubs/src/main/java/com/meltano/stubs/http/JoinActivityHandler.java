/*
 * Stand-in for the activity interface's VIP gift (dictionary value "joinActivityUrl", called by
 * ReciveMQJob; the -Dactivity.joinurl address of ActivityHandleService): GET userid (DES-encrypted),
 * userval, timestamp, signature, activetype, usertype. The answer is JSON
 * {"resultcode":"0","errorinfo":"赠送成功","userval":..,"activetype":..}; a missing parameter gives
 * resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class JoinActivityHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "userval", "timestamp", "signature", "activetype", "usertype");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("errorinfo", ok ? "赠送成功" : "参数不完整");
		answer.put("userval", params.get("userval"));
		answer.put("activetype", params.get("activetype"));
		Exchanges.reply(exchange, 200, answer);
	}
}
