/*
 * Stand-in for the sharing platform's flow query (TB_PROJINVOKEURL_CONF shareorder/selectallow,
 * called by KuaishouFlowMonthJob and KuaishouFlowMonthPart2Job): GET ?userId&cycleId. The answer is
 * JSON {"resultCode":"0","data":[one package]}: PRODUCT_ID the system property
 * stubs.flow.productid (default 51000001), FEE_POLICY_NAME "快手定向流量包", USER_NUMBER the userId,
 * ADDUP_UPPER 40960 (KB), X_USED_VALUE the userId's last four digits times the cycle's month
 * (KB, below the upper), X_CANUSE_VALUE the rest, REAL_RESOURCE_TYPE "13". Without both
 * parameters: {"resultCode":"1001","data":[]}.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ShareFlowHandler implements HttpHandler {

	private static final int UPPER = 40960;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		String userId = params.get("userId");
		String cycleId = params.get("cycleId");
		if (!Exchanges.present(params, "userId", "cycleId") || !userId.matches("\\d{4,}") || !cycleId.matches("\\d{6}")) {
			Exchanges.reply(exchange, 200, "{\"resultCode\":\"1001\",\"data\":[]}");
			return;
		}
		int used = Integer.parseInt(userId.substring(userId.length() - 4)) * Integer.parseInt(cycleId.substring(4)) % UPPER;
		Exchanges.reply(exchange, 200, "{\"resultCode\":\"0\",\"data\":[{\"PRODUCT_ID\":\"" + System.getProperty("stubs.flow.productid", "51000001")
				+ "\",\"FEE_POLICY_NAME\":\"快手定向流量包\",\"USER_NUMBER\":\"" + userId + "\",\"ADDUP_UPPER\":\"" + UPPER
				+ "\",\"X_USED_VALUE\":\"" + used + "\",\"X_CANUSE_VALUE\":\"" + (UPPER - used) + "\",\"REAL_RESOURCE_TYPE\":\"13\"}]}");
	}
}
