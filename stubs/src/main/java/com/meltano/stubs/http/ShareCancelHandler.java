/*
 * Stand-in for the sharing platform's cancel interface (dictionary shareCancelUrl, called by
 * OrderKsPreJob): GET ?cpid&spid&userid. The answer is JSON {"resultCode":"0","resultInfo":"成功"}
 * when all three are present and userid is 11 digits, else resultCode "1001".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ShareCancelHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "cpid", "spid", "userid") && params.get("userid").matches("\\d{11}");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultCode", ok ? "0" : "1001");
		answer.put("resultInfo", ok ? "成功" : "参数错误");
		Exchanges.reply(exchange, 200, answer);
	}
}
