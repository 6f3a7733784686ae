/*
 * Stand-in for the common order interface (dictionary value "commonOrderUrl" + "order.do", called
 * by HuaweiWalletOrderJob, WyjAsyncOrderJob and TaobSyncJob): GET userid (DES-encrypted), cpid,
 * spid, channel, apptype, and a token or extend1 where the caller has one. The answer is JSON
 * {"resultcode":"0","resultinfo":"订购成功","cpid":..,"spid":..} when userid, cpid and spid are
 * present, else resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class VideoifOrderHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "cpid", "spid");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("resultinfo", ok ? "订购成功" : "参数不完整");
		answer.put("cpid", params.get("cpid"));
		answer.put("spid", params.get("spid"));
		Exchanges.reply(exchange, 200, answer);
	}
}
