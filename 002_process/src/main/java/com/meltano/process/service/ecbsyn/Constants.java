/*
 * Type keys for the enumerator factory, of which only "changshi" is matched, plus worker-count and
 * queue-size values.
 */
package com.meltano.process.service.ecbsyn;

public class Constants {
	public final static String ENUMERATION_EXCEL_TASK = "excel";
	public final static String ENUMERATION_TXT_TASK = "txt";
	public final static String ENUMERATION_CHANGSHI_TASK = "changshi";
    public final int TASK_THREAD = 30;
	public final int TASK_LIST_SIZE = 10000;

}
