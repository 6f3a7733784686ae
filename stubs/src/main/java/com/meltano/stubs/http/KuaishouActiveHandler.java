/*
 * Stand-in for the partner's activation check (KuaishouActivationStateJob,
 * KuaiShouActivationStateMonthJob; setting kuaishou.activeurl): POST JSON {"usermob": the
 * DES-encrypted phone, "sign": 16 hex digits}. With both, the answer is {"result":0,"errorcode":0,
 * "data":{"status","actype","updatetime"}}: status "0" (active) or "1" (not active) taken from the
 * usermob text's hash, actype "1", updatetime now (yyyyMMddHHmmss). Otherwise {"result":1,
 * "errorcode":1001,"data":{}}.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class KuaishouActiveHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String usermob = params.get("usermob");
		String sign = params.get("sign");
		if (!Exchanges.present(params, "usermob", "sign") || !sign.matches("[0-9a-fA-F]{16}")) {
			Exchanges.reply(exchange, 200, "{\"result\":1,\"errorcode\":1001,\"data\":{}}");
			return;
		}
		String status = (usermob.hashCode() & 1) == 0 ? "0" : "1";
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Exchanges.reply(exchange, 200, "{\"result\":0,\"errorcode\":0,\"data\":{\"status\":\"" + status
				+ "\",\"actype\":\"1\",\"updatetime\":\"" + now + "\"}}");
	}
}
