package com.meltano.process.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of VideoTool's URLs, on the JDK's coder (decoding skips characters outside the alphabet,
 * such as line breaks).
 */
public class Base64 {

	public static byte[] decodeBase64(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getEncoder().encode(data), "US-ASCII");
	}
}
