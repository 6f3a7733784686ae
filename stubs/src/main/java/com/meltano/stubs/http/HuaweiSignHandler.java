/*
 * Stand-in for the signing service of the wallet callbacks (dictionary value "huaweinotify",
 * called by HuaweiWalletNotifyJob): GET signStr=<text>; the answer is the plain-text signature,
 * Base64 of the SHA-256 digest of the text. No signStr: HTTP 400.
 */
package com.meltano.stubs.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class HuaweiSignHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = Exchanges.params(exchange);
		if (!Exchanges.present(params, "signStr")) {
			Exchanges.reply(exchange, 400, "missing signStr");
			return;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(params.get("signStr").getBytes(StandardCharsets.UTF_8));
			Exchanges.reply(exchange, 200, Base64.getEncoder().encodeToString(digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
