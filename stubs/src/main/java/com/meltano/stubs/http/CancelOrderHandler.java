/*
 * Stand-in for the common cancel-order interface (the -Dvac.cancelurl address of VacOrderService):
 * GET userid (DES-encrypted), cpid, apptype, channel. The answer is JSON
 * {"resultcode":"0","resultinfo":"退订成功","cpid":..} when userid and cpid are present, else
 * resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CancelOrderHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "cpid");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("resultinfo", ok ? "退订成功" : "参数不完整");
		answer.put("cpid", params.get("cpid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
