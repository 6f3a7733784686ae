/*
 * Encrypts and decrypts UTF-8 text with AES/ECB/PKCS5Padding and carries the ciphertext as Base64.
 * Any failure, including bad input or a null password, is reported as a BusinessException.
 */
package com.meltano.common.util;

import com.meltano.common.exception.BusinessException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/ECB/PKCS5Padding，密钥取口令UTF-8字节补零或截取为16字节，密文Base64）
 */
public class AESUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String content, String password) throws BusinessException {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(password));
			return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new BusinessException("AES加密失败", e);
		}
	}

	/**
	 * Unlike encrypt, this method does not return null for null content: decoding a null string
	 * fails, and the failure surfaces as a BusinessException.
	 */
	public static String decrypt(String content, String password) throws BusinessException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(password));
			return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BusinessException("AES解密失败", e);
		}
	}

	private static SecretKeySpec key(String password) {
		// Cuts or zero-pads the password's UTF-8 bytes to 16 to make an AES-128 key. For example,
		// "abc" gives 3 bytes and 13 zeros, and passwords that agree in their first 16 bytes give
		// the same key.
		return new SecretKeySpec(Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}
}
