/*
 * Sends one JSON body by HTTP POST and returns the reply as UTF-8 text. Each call opens its own
 * connection with fixed timeouts and releases it at the end.
 */
package com.meltano.unicom.ecb.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtil {

	/**
	 * Both timeouts are in milliseconds: 10 seconds to connect and 30 seconds to wait on each
	 * read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private HttpUtil() {
	}

	/**
	 * POSTs a JSON body in UTF-8 and returns the answer's body; an answer other than 200 is an
	 * IOException.
	 */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Asking for the status is what sends the request, so the body must already be fully
			// written and its stream closed.
			int status = conn.getResponseCode();
			// Only 200 passes, so other 2xx codes such as 204 also end in an IOException.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			// Runs after a normal return and after every exception, so the connection is released
			// either way.
			conn.disconnect();
		}
	}
}
