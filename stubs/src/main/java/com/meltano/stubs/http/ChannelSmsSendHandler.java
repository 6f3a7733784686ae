/*
 * Stand-in for the channel SMS interface channelSmsSend.do (paths /videoif/channelSmsSend.do,
 * called by ActivateSendJob, VIPSmsSendJob, FlowVIPsmsSendJob and the CShandleSms jobs, and
 * /smsorder/channelSmsSend.do, called by UnicomSmsOrderJob): GET userid (DES-encrypted number),
 * channel, and content, timestamp, sign where the caller has them. The answer is JSON
 * {"resultCode":"0","errorInfo":"成功","resultInfo":"成功","channel":..,"length":<characters of
 * content>} when userid and channel are present, else resultCode "1" naming the missing one.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ChannelSmsSendHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String missing = !Exchanges.present(params, "userid") ? "userid" : !Exchanges.present(params, "channel") ? "channel" : null;
		String info = missing == null ? "成功" : "缺少参数" + missing;
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultCode", missing == null ? "0" : "1");
		answer.put("errorInfo", info);
		answer.put("resultInfo", info);
		answer.put("channel", params.get("channel"));
		answer.put("length", params.containsKey("content") ? params.get("content").length() : 0);
		Exchanges.reply(exchange, 200, answer);
	}
}
