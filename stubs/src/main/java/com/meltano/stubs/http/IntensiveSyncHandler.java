/*
 * Stand-in for the intensive platform's order-sync interface (TB_PROJINVOKEURL_CONF row
 * actvieprocess/intensiveSyncOrder, called by IntensiveSyncOrderJob): POST JSON {"cpid","data"},
 * data being the AES-encrypted order. The answer is JSON {"resultCode":"0000","resultInfo":"成功",
 * "data":<the request's data>} when both are present, else resultCode "1001" with no data.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class IntensiveSyncHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "cpid", "data");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultCode", ok ? "0000" : "1001");
		answer.put("resultInfo", ok ? "成功" : "参数不完整");
		answer.put("data", ok ? params.get("data") : "");
		Exchanges.reply(exchange, 200, answer);
	}
}
