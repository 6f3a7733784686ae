/*
 * Stand-in for the user query behind the flow gift's package and brand limits (dictionary value
 * ecbUrl, path /ecbjoin/query, called by FlowEcbJoinServer): GET userid, cpid, spid. The answer is
 * JSON {"resultCode":"0","brand":...,"pacakge":...} with the brand and package EcbHandler gives the
 * phone (first three digits: brand; last digit even: prepaid); a userid that is not 11 digits gives
 * resultCode 2001, a missing cpid or spid 1001.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EcbJoinHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String phone = params.get("userid");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (!Exchanges.present(params, "cpid", "spid")) {
			answer.put("resultCode", "1001");
		} else if (phone == null || !phone.matches("\\d{11}")) {
			answer.put("resultCode", "2001");
		} else {
			String brand = EcbHandler.NETWORKS.getOrDefault(phone.substring(0, 3), EcbHandler.OTHER_NETWORK)[1];
			answer.put("resultCode", "0");
			answer.put("brand", brand);
			answer.put("pacakge", brand + ((phone.charAt(10) - '0') % 2 == 0 ? "预付费套餐" : "后付费套餐"));
		}
		Exchanges.reply(exchange, 200, answer);
	}
}
