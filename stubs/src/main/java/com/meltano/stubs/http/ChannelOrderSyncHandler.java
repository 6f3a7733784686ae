/*
 * Stand-in for a channel's order-relation sync interface (TB_CHANNEL_SYNC_CONF.invokeurl, called
 * by ChannelOrderAsynJob): POST JSON or GET with orderid, type, userid (DES-encrypted), channel,
 * cpid, spid, timestamp, signature, ordertime, canceltime, endtime. The answer is JSON
 * {"resultcode":"0","errorInfo":"同步成功(type <type>)"} when userid, spid, type, timestamp and
 * signature are present, else resultcode "1".
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ChannelOrderSyncHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		boolean ok = Exchanges.present(params, "userid", "spid", "type", "timestamp", "signature");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultcode", ok ? "0" : "1");
		answer.put("errorInfo", ok ? "同步成功(type " + params.get("type") + ")" : "参数不完整");
		Exchanges.reply(exchange, 200, answer);
	}
}
