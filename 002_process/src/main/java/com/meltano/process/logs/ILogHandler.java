/*
 * Contract for turning one log file of a log job into stored records.
 */
package com.meltano.process.logs;

import com.meltano.process.bean.log.LogJobBean;

import java.io.File;

/**
 * 日志解析转化接口
 */

public interface ILogHandler {
	
	public void doProcess(LogJobBean logJob, File logFile) throws Exception;
	
}
