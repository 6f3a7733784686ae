/*
 * Stand-in for a CP's wallet callback address (column notifyurl, called by HuaweiWalletNotifyJob):
 * POST JSON of the recharge result. The answer is JSON {"returnCode":"0","returnDesc":"success",
 * "spOrderNo":..} when spOrderNo, orderNo, phoneNumber and sign are present, else returnCode "1"
 * with the missing names in returnDesc.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HuaweiNotifyHandler implements HttpHandler {

	private static final String[] REQUIRED = { "spOrderNo", "orderNo", "phoneNumber", "sign" };

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		StringBuilder missing = new StringBuilder();
		for (String name : REQUIRED) {
			if (!Exchanges.present(params, name)) {
				missing.append(missing.length() == 0 ? "missing " : ",").append(name);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("returnCode", missing.length() == 0 ? "0" : "1");
		answer.put("returnDesc", missing.length() == 0 ? "success" : missing.toString());
		answer.put("spOrderNo", params.get("spOrderNo"));
		Exchanges.reply(exchange, 200, answer);
	}
}
