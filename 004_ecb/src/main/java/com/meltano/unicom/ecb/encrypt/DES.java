/*
 * Encrypts and decrypts text with DES under a transformation string the caller chooses. Ciphertext
 * travels as Base64 text and plaintext as UTF-8. Both public methods use one private helper that
 * builds and initialises a fresh Cipher on each call, so no cipher state is shared between calls.
 */
package com.meltano.unicom.ecb.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密: 密文为 Base64 文本, 明文按 UTF-8 编码; 密钥取前 8 个字节.
 */
public final class DES {

	private DES() {
	}

	public static String encode(String transformation, String key, String text) throws GeneralSecurityException {
		// A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException before
		// anything is encrypted.
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, transformation, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static String decode(String transformation, String key, String text) throws GeneralSecurityException {
		// Text that is not valid Base64 fails here with IllegalArgumentException, before any
		// decryption runs.
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, transformation, key).doFinal(Base64.getDecoder().decode(text));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String transformation, String key) throws GeneralSecurityException {
		DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
