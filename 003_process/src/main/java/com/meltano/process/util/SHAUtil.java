/*
 * Hashes text to lowercase hex; "SHA" names SHA-1 in the JDK, a standard algorithm every JDK
 * provides.
 */
package com.meltano.process.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要
 */
public class SHAUtil {

	/**
	 * UTF-8文本的SHA-1摘要，40位小写十六进制
	 */
	public static String shaEncode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
				// A negative byte still gives two digits, e.g. (byte) -1 formats as ff.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
