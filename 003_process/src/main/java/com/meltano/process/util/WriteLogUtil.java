/*
 * Logs at info level with the task name in brackets before the message.
 */
package com.meltano.process.util;

import org.apache.log4j.Logger;

/**
 * 按任务名写日志
 */
public class WriteLogUtil {

	public static void writeLong(String msg, Logger logger, String name) {
		logger.info("[" + name + "]" + msg);
	}
}
