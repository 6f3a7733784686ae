/*
 * Stand-in for the ECB product query (dictionary value "ecbProductUrl", called by EcbService): GET
 * userid, cpid, spid. For an 11-digit userid the answer is JSON {"resultCode":"0",..,
 * "userProductInfo":{"productInfos":[..]}} with one product running from yesterday to the end of
 * next month, its codes derived from the userid; another userid gives resultCode "2001", a missing
 * parameter "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EcbProductHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String code = !Exchanges.present(params, "userid", "cpid", "spid") ? "1" : params.get("userid").matches("\\d{11}") ? "0" : "2001";
		if (!"0".equals(code)) {
			Exchanges.reply(exchange, 200, "{\"resultCode\":\"" + code + "\",\"code\":\"" + code + "\",\"errorInfo\":\"查询失败\"}");
			return;
		}
		String tail = params.get("userid").substring(7);
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
		LocalDate today = LocalDate.now();
		String product = "{\"productId\":\"9" + tail + "\",\"packageCode\":\"5" + tail + "\",\"discntCode\":\"8" + tail
				+ "\",\"discntFee\":\"0\",\"discntStartDate\":\"" + today.minusDays(1).format(day) + "000000\",\"discntEndDate\":\""
				+ today.plusMonths(1).withDayOfMonth(today.plusMonths(1).lengthOfMonth()).format(day) + "235959\",\"discntValue\":\"0\"}";
		Exchanges.reply(exchange, 200, "{\"resultCode\":\"0\",\"code\":\"0000\",\"errorInfo\":\"成功\",\"userProductInfo\":{\"userProductId\":\"9"
				+ tail + "\",\"productInfos\":[" + product + "]}}");
	}
}
