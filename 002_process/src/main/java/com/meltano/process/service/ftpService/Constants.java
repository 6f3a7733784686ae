/*
 * Holds the string keys for task kinds; both enumeration factories in this package compare their
 * type argument with ENUMERATION_TXT_TASK.
 */
package com.meltano.process.service.ftpService;

public class Constants {
    public static final String ENUMERATION_EXCEL_TASK = "excel";
    public static final String ENUMERATION_TXT_TASK = "txt";

    public static final String ENUMERATION_TENCENT_TASK = "tencent";
    public static final String ENUMERATION_YOUTU_FLOWSEND = "youtu";
    public static final String ENUMERATION_FLOWBUSEND = "flowbusend";
}
