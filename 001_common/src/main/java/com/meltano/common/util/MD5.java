/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * digits.
 */
package com.meltano.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * UTF-8文本的MD5摘要，32位小写十六进制
	 */
	public static String MD5Encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
				// %02x prints a negative byte as unsigned and keeps the leading zero, so -1 gives
				// "ff" and 10 gives "0a".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
