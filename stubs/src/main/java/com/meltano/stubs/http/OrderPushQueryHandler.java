/*
 * Stand-in for the member product query (dictionary value "OrderPushfmrowsURL", called by
 * OrderPushJob): GET phone. The answer is JSON {"data":{"DATA":[{"PRODUCT_ID":..}]}} whose one
 * product id is "8000" and the phone's last six digits for an 11-digit phone, and an empty DATA
 * list for another phone.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class OrderPushQueryHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String phone = params.get("phone");
		String data = phone != null && phone.matches("\\d{11}") ? "{\"PRODUCT_ID\":\"8000" + phone.substring(5) + "\"}" : "";
		Exchanges.reply(exchange, 200, "{\"data\":{\"DATA\":[" + data + "]}}");
	}
}
