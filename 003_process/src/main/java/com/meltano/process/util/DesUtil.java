/*
 * encode and decode are inverses: text goes to UTF-8 bytes, then is encrypted and Base64-encoded,
 * and decode reverses each step with the same key. Each call makes a fresh Cipher, so the methods
 * share no state.
 */
package com.meltano.process.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，密钥取口令UTF-8字节补零或截取为8字节，密文Base64）
 */
public class DesUtil {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	public static String encode(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(key));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(key));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key(String key) {
		// copyOf pads with zero bytes or truncates. A 3-byte key becomes 8 bytes ending in five
		// zeros, and two keys longer than 8 bytes act the same when their first 8 bytes match.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}
}
