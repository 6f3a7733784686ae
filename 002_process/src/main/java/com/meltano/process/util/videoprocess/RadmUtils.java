/*
 * Builds identifiers from the current time to the millisecond, followed by an unpadded random
 * number from 1 to 10000. Formatting happens under a lock because SimpleDateFormat is not
 * thread-safe.
 */
package com.meltano.process.util.videoprocess;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RadmUtils{
	
	private static final SimpleDateFormat DATE_FORMATE = new SimpleDateFormat(
			"yyyyMMddHHmmssSSS");

	public static String createSerialNumber() {
		Date now = new Date();
		int rand = (int) Math.round(Math.random() * 9999 + 1);
		String result;
		synchronized (DATE_FORMATE) {
			result = DATE_FORMATE.format(now)+rand ;
		}
		return result; 
		}
}
