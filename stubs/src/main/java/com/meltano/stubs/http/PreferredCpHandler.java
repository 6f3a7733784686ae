/*
 * Stand-in for the partner's user-preference interface (TB_PROJINVOKEURL_CONF row activeprocess /
 * foreigngetCpid, path /foreign/getCpid, called by CShandleSmsTempJob after a cancellation): POST
 * JSON {"phone": number, or its DES cipher}. The answer is JSON {"code":200,"success":true,
 * "data":<preferred CP>}, the CP picked by the phone text's last character from tencent, aiqy,
 * youtu, mangtv; without a phone {"code":400,"success":false}.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PreferredCpHandler implements HttpHandler {

	private static final String[] CPS = { "tencent", "aiqy", "youtu", "mangtv" };

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String phone = params.get("phone");
		boolean ok = Exchanges.present(params, "phone");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", ok ? 200 : 400);
		answer.put("success", ok);
		answer.put("data", ok ? CPS[phone.charAt(phone.length() - 1) % CPS.length] : null);
		Exchanges.reply(exchange, 200, answer);
	}
}
