package com.meltano.process.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date labels of the daily reports, which cover yesterday: "monthday" yyyyMMdd (file names),
 * "monthandday" MM月dd日, "yearmd" yyyy年MM月dd日, and for the day before yesterday "beforeday"
 * MM月dd日 and "yearmdbefore" yyyy年MM月dd日. Any other type gives null.
 */
public class DateUtil {

	public static String getDate(String type) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, "beforeday".equals(type) || "yearmdbefore".equals(type) ? -2 : -1);
		String pattern;
		if ("monthday".equals(type)) {
			pattern = "yyyyMMdd";
		} else if ("monthandday".equals(type) || "beforeday".equals(type)) {
			pattern = "MM月dd日";
		} else if ("yearmd".equals(type) || "yearmdbefore".equals(type)) {
			pattern = "yyyy年MM月dd日";
		} else {
			return null;
		}
		return new SimpleDateFormat(pattern).format(day.getTime());
	}
}
