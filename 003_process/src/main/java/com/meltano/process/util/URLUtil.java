/*
 * Sends HTTP requests through HttpURLConnection and returns the body as UTF-8 text; every get,
 * post and postJson overload funnels into request, differing only in method, body and
 * Content-Type. The remaining helpers format the current time, make random UUIDs, Base64-encode
 * UTF-8 text and delegate SHA-1 to SHAUtil.
 */
package com.meltano.process.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

/**
 * HTTP GET/POST（超时毫秒，默认30秒，UTF-8）及时间、流水号等小工具
 */
public class URLUtil {

	/**
	 * Milliseconds; applies to both the connect and the read timeout when the caller passes none.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	public static String get(String url) throws Exception {
		return get(url, DEFAULT_TIMEOUT);
	}

	public static String get(String url, int timeout) throws Exception {
		return request("GET", url, null, null, timeout);
	}

	public static String post(String url, String body) throws Exception {
		return post(url, body, DEFAULT_TIMEOUT);
	}

	public static String post(String url, String body, int timeout) throws Exception {
		// The body is written as given, so callers must URL-encode form fields themselves.
		return request("POST", url, body, "application/x-www-form-urlencoded;charset=UTF-8", timeout);
	}

	public static String postJson(String url, String json) throws Exception {
		return postJson(url, json, DEFAULT_TIMEOUT);
	}

	public static String postJson(String url, String json, int timeout) throws Exception {
		return request("POST", url, json, "application/json;charset=UTF-8", timeout);
	}

	/**
	 * 返回码非2xx时抛出异常
	 */
	private static String request(String method, String url, String body, String contentType, int timeout)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// GET passes a null body, so output is opened only for requests that carry one; an
			// empty string still counts as a body.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302 or 404
			// throw, so only 2xx bodies are read.
			if (code / 100 != 2) {
				throw new IllegalStateException("HTTP " + code + "：" + url);
			}
			return read(conn.getInputStream());
		} finally {
			// Runs on success and on every exception path, so each call releases its connection.
			conn.disconnect();
		}
	}

	static String read(InputStream in) throws Exception {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getFormatTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 时间戳，yyyyMMddHHmmss
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getBase64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encryptSHA(String text) {
		return SHAUtil.shaEncode(text);
	}
}
