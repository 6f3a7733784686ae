/*
 * Stand-in for the back-order VIP grant interfaces (dictionary values "backBusiVipUrl" and
 * "backBusiGroupVipUrl", called by BackBusiVipAsynJob): GET userid (DES-encrypted), orderid, cpid,
 * spid, timestamp, signature, apptype. The answer is JSON {"resultcode":"0","errorinfo":"赠送成功",
 * "orderid":..}; a missing parameter gives resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class BackBusiVipHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "orderid", "cpid", "spid", "timestamp", "signature", "apptype");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("errorinfo", ok ? "赠送成功" : "参数不完整");
		answer.put("orderid", params.get("orderid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
