package com.meltano.process.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with a partner's public key (X.509, Base64): the text is encrypted block by block (PKCS#1
 * padding) and the result given as Base64.
 */
public class RsaUtils {

	public static String encryptWithPublicKey(String data, String publicKey, Charset charset) throws Exception {
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = data.getBytes(charset);
		int block = key.getModulus().bitLength() / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i += block) {
			out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
