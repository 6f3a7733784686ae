/*
 * Makes 23-digit string keys from the clock plus randomness; two keys made in the same millisecond
 * collide only when both random draws match.
 */
package com.meltano.process.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 主键生成
 */
public class IdGenerateUtil {

	/**
	 * 时间戳yyyyMMddHHmmssSSS后接6位随机数
	 */
	public static String uuid6() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
	}
}
