/*
 * Stand-in for the carrier's CAP charging interface (dictionary value "capUrl", called through
 * CapUtil): GET cpid, spid, userid, spcode, productid, type. The answer is JSON
 * {"resultcode":..,"errorinfo":..,"userid":..,"productid":..}: "0" for an 11-digit userid with all
 * parameters, "2001" for another userid, "1" when a parameter is missing.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CapHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String code = !Exchanges.present(params, "cpid", "spid", "userid", "spcode", "productid", "type") ? "1"
				: params.get("userid").matches("\\d{11}") ? "0" : "2001";
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", code);
		answer.put("errorinfo", "0".equals(code) ? "成功" : "1".equals(code) ? "参数不完整" : "号码错误");
		answer.put("userid", params.get("userid"));
		answer.put("productid", params.get("productid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
