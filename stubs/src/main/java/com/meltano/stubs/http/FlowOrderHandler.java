/*
 * Stand-in for the flow partners' package order interface (TB_FLOWSEND_PARAMS_CONF.ORDERURL, path
 * /flow/orderPkg, called by FlowSendPort, FlowOrderPort and FlowBuOrderPort): GET
 * action=orderPkg&appKey&backUrl&phoneNo&pkgNo&timeStamp&transNo&sign (sign: SHA-1 hex). The answer
 * is JSON {"orderId": "FO" + transNo, "respCode": "0000"}; a missing parameter gives respCode 1001,
 * a phone that is not 11 digits starting with 1 gives 1002, a sign that is not 40 hex digits 1003,
 * another action 1004.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FlowOrderHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String code = "0000";
		if (!Exchanges.present(params, "action", "appKey", "backUrl", "phoneNo", "pkgNo", "timeStamp", "transNo", "sign")) {
			code = "1001";
		} else if (!"orderPkg".equals(params.get("action"))) {
			code = "1004";
		} else if (!params.get("phoneNo").matches("1\\d{10}")) {
			code = "1002";
		} else if (!params.get("sign").matches("[0-9a-fA-F]{40}")) {
			code = "1003";
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("orderId", "0000".equals(code) ? "FO" + params.get("transNo") : "");
		answer.put("respCode", code);
		Exchanges.reply(exchange, 200, answer);
	}
}
