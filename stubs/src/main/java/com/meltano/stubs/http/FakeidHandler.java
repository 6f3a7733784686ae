/*
 * Stand-in for the carrier's fakeid interface (dictionary value "fakeidUrl", called through
 * FakeidUtil by UserFakeidQueryJob): GET userid, spid. The answer is JSON
 * {"resultcode":"0","fakeid":..} with a fakeid derived from userid and spid for an 11-digit userid,
 * {"resultcode":"2001","fakeid":""} for another userid, "1" when a parameter is missing.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FakeidHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String code = !Exchanges.present(params, "userid", "spid") ? "1" : params.get("userid").matches("\\d{11}") ? "0" : "2001";
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", code);
		answer.put("fakeid", "0".equals(code) ? "FK" + Integer.toHexString((params.get("userid") + params.get("spid")).hashCode()) : "");
		Exchanges.reply(exchange, 200, answer);
	}
}
