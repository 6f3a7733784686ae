/*
 * Encrypts UTF-8 text with an RSA private key supplied as Base64 PKCS#8 bytes. The text is cut
 * into chunks that PKCS#1 padding can take, and the joined encrypted chunks are Base64-encoded.
 */
package com.meltano.common.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RSAUtil {

	/**
	 * 用私钥（Base64编码的PKCS#8）加密，按密钥长度分段，密文Base64
	 */
	public static String encryptByPrivateKey(String data, String privateKey) throws Exception {
		if (data == null) {
			return null;
		}
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		// getOutputSize returns the modulus length, and PKCS#1 v1.5 padding uses 11 bytes of it,
		// so a 2048-bit key takes 256 - 11 = 245 bytes per chunk.
		int block = cipher.getOutputSize(1) - 11;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int offset = 0; offset < bytes.length; offset += block) {
			// Each chunk becomes one modulus-sized block, so 300 bytes under that key make chunks
			// of 245 and 55 and give 512 bytes of output. Empty text gives an empty string.
			out.write(cipher.doFinal(bytes, offset, Math.min(block, bytes.length - offset)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
