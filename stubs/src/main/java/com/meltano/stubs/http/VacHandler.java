/*
 * Stand-in for the carrier's VAC interface (dictionary value "vacUrl", called through VacUtil). It
 * keeps each user's ordered products in memory.
 * action=vac, userid, spcode, productid, type: type "0" charges once, "1" orders, "2" cancels. The
 * answer is JSON {"resultcode":..}: "0" done, "1200" ordering a product already ordered, "1201"
 * cancelling one not ordered, "1" a missing parameter.
 * action=query, userid: JSON {"resultCode":0,"orderItems":[{"id":<productid>,"coreId":<spcode>,
 * "da":<userid>,"status":0},..]} of the user's ordered products.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class VacHandler implements HttpHandler {

	/** userid -> productid -> spcode */
	private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String userid = params.get("userid");
		if ("query".equals(params.get("action")) && userid != null) {
			StringBuilder items = new StringBuilder();
			for (Map.Entry<String, String> e : orders.getOrDefault(userid, new LinkedHashMap<String, String>()).entrySet()) {
				items.append(items.length() > 0 ? "," : "").append("{\"id\":\"").append(e.getKey()).append("\",\"coreId\":\"")
						.append(e.getValue()).append("\",\"da\":\"").append(userid).append("\",\"status\":0}");
			}
			Exchanges.reply(exchange, 200, "{\"resultCode\":0,\"orderItems\":[" + items + "]}");
			return;
		}
		String code = "1";
		if (Exchanges.present(params, "userid", "spcode", "productid", "type")) {
			Map<String, String> products = orders.computeIfAbsent(userid, k -> new ConcurrentHashMap<String, String>());
			String productid = params.get("productid");
			switch (params.get("type")) {
			case "0":
				code = "0";
				break;
			case "1":
				code = products.putIfAbsent(productid, params.get("spcode")) == null ? "0" : "1200";
				break;
			case "2":
				code = products.remove(productid) != null ? "0" : "1201";
				break;
			default:
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", code);
		Exchanges.reply(exchange, 200, answer);
	}
}
