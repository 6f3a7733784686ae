package com.meltano.process.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Tells the encoding of a received text file.
 */
public class EncodeUtils {

	/**
	 * "UTF-8" when the whole file is valid UTF-8 (plain ASCII included), otherwise "GBK".
	 */
	public static String getEncode(String path) throws Exception {
		byte[] bytes = Files.readAllBytes(Paths.get(path));
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}
}
