/*
 * Every public method delegates to sendhttpsReqAll, which opens one HttpURLConnection, sets the
 * method, timeouts and headers, sends the body and reads the response as text. The overloads only
 * fill in defaults: 30000 ms and no TLS override. Both sendHttpByPost variants use the method they
 * are given, so they send whatever method the caller names. The connection is disconnected in
 * finally after each call.
 */
package com.meltano.process.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 带请求头的HTTP/HTTPS调用（超时毫秒，默认30秒，UTF-8），返回响应体
 */
public class HttpInvoke {

	private static final int DEFAULT_TIMEOUT = 30000;

	public static String sendhttpsReq(String method, String url, String params, Map header) throws Exception {
		return sendhttpsReqAll(method, url, params, header, DEFAULT_TIMEOUT, null);
	}

	public static String sendhttpsReq(String method, String url, String params, Map header, int timeout)
			throws Exception {
		return sendhttpsReqAll(method, url, params, header, timeout, null);
	}

	public static String sendhttpsReq(String method, String url, String params, Map header, int timeout,
			String tls) throws Exception {
		return sendhttpsReqAll(method, url, params, header, timeout, tls);
	}

	public static String sendHttpByGet(String url, int timeout) throws Exception {
		return sendhttpsReqAll("GET", url, null, null, timeout, null);
	}

	public static String sendHttpByPost(String method, String url, String params, Map header) throws Exception {
		return sendhttpsReqAll(method, url, params, header, DEFAULT_TIMEOUT, null);
	}

	public static String sendHttpByPost(String method, String url, String params, Map header, int timeout)
			throws Exception {
		return sendhttpsReqAll(method, url, params, header, timeout, null);
	}

	/**
	 * tls为HTTPS协议版本（如TLSv1.2），为空用默认；GET时params拼在地址后，其余写入请求体；返回码非2xx时读错误流
	 */
	public static String sendhttpsReqAll(String method, String url, String params, Map header, int timeout,
			String tls) throws Exception {
		boolean get = "GET".equalsIgnoreCase(method);
		if (get && params != null && params.length() > 0) {
			// Example: p?a=1 with params b=2 becomes p?a=1&b=2, while p with b=2 becomes p?b=2.
			url = url + (url.indexOf('?') == -1 ? "?" : "&") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn instanceof HttpsURLConnection && tls != null && tls.length() > 0) {
				SSLContext context = SSLContext.getInstance(tls);
				// Null arguments mean default key managers, trust managers and random source, so
				// only the protocol version changes.
				context.init(null, null, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
			}
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Set before the caller's headers, so a Content-Type in header replaces it.
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			if (header != null) {
				for (Object key : header.keySet()) {
					// String.valueOf turns a null key or value into the text null.
					conn.setRequestProperty(String.valueOf(key), String.valueOf(header.get(key)));
				}
			}
			// A GET never writes a body, and an empty params sends no body for other methods
			// either.
			if (!get && params != null && params.length() > 0) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(params.getBytes(StandardCharsets.UTF_8));
				}
			}
			// getResponseCode performs the request. Codes 200 to 299 give 2 after division and
			// read the normal stream; others read the error stream, which can be null, and then an
			// empty string is returned.
			InputStream in = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
			return in == null ? "" : URLUtil.read(in);
		} finally {
			// Runs after the response is read or an exception is thrown, so each call releases its
			// connection.
			conn.disconnect();
		}
	}
}
