/*
 * Stand-in for the carrier's user check (三户查询) that QueenCardMessageJob calls (dictionary value
 * "ecbUrl"): GET userid, cpid, spid. The answer is JSON {"resultCode":..,"errorInfo":..}: "0" for
 * an 11-digit number, "1" with 用户欠费 for a number ending in 9 (the stand-in's numbers in arrears),
 * "2" for a missing or malformed userid.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class UserCheckHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String userid = Exchanges.params(exchange).get("userid");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (userid == null || !userid.matches("\\d{11}")) {
			answer.put("resultCode", "2");
			answer.put("errorInfo", "号码格式错误");
		} else if (userid.endsWith("9")) {
			answer.put("resultCode", "1");
			answer.put("errorInfo", "用户欠费");
		} else {
			answer.put("resultCode", "0");
			answer.put("errorInfo", "成功");
		}
		Exchanges.reply(exchange, 200, answer);
	}
}
