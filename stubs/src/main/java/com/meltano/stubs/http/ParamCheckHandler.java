/*
 * Base of the HTTP stand-in's handlers for the partners' push and VIP interfaces that answer a
 * code and a message: the request (query, form or flat JSON body) must carry every required
 * parameter; the answer is JSON {code: "0", info: "成功"}, or {code: "1", info: "参数不完整：<first
 * missing name>"}. Each request's parameters are kept, newest last, under its path for a reader
 * of this process (requests(path)).
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ParamCheckHandler implements HttpHandler {

	private static final Map<String, List<Map<String, String>>> REQUESTS = new ConcurrentHashMap<String, List<Map<String, String>>>();

	private final String codeName;

	private final String infoName;

	private final String[] required;

	protected ParamCheckHandler(String codeName, String infoName, String... required) {
		this.codeName = codeName;
		this.infoName = infoName;
		this.required = required;
	}

	/** The parameters of the requests made to the path so far. */
	public static List<Map<String, String>> requests(String path) {
		return REQUESTS.computeIfAbsent(path, k -> new ArrayList<Map<String, String>>());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		List<Map<String, String>> list = requests(exchange.getHttpContext().getPath());
		synchronized (list) {
			list.add(params);
		}
		String missing = null;
		for (String name : required) {
			if (missing == null && !Exchanges.present(params, name)) {
				missing = name;
			}
		}
		Exchanges.reply(exchange, 200, answer(params, missing));
	}

	/** The answer to the request; missing is the first required parameter it lacks, or null. */
	protected Object answer(Map<String, String> params, String missing) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put(codeName, missing == null ? "0" : "1");
		answer.put(infoName, missing == null ? "成功" : "参数不完整：" + missing);
		return answer;
	}
}
