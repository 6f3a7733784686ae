/*
 * Stand-in for the user-service query qry5g (/caporder/qry5g, called by CShandleSms5GJob and
 * 002's Query5GJob): GET userid. The answer is JSON {"resultcode":"0","errorinfo":"成功","data":{"UNI_BSS_BODY":
 * {"QRY_USER_SERVICE_RSP":{"RSP":{"DATA":[{"BRAND_CODE":..}]}}}}}, the brand computed from the
 * number: "5G00" when its last digit is even, else "4G00". A userid that is not 11 digits gets
 * resultcode "1" and no data.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Qry5gHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String userid = params.get("userid");
		if (userid == null || !userid.matches("\\d{11}")) {
			Exchanges.reply(exchange, 200, "{\"resultcode\":\"1\",\"errorinfo\":\"号码有误\"}");
			return;
		}
		String brand = (userid.charAt(10) - '0') % 2 == 0 ? "5G00" : "4G00";
		Exchanges.reply(exchange, 200, "{\"resultcode\":\"0\",\"errorinfo\":\"成功\",\"data\":{\"UNI_BSS_BODY\":"
				+ "{\"QRY_USER_SERVICE_RSP\":{\"RSP\":{\"DATA\":[{\"BRAND_CODE\":\"" + brand + "\"}]}}}}}");
	}
}
