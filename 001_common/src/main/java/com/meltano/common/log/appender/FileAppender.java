/*
 * Fallback appender that writes the logger's class and the parameter through log4j at error level.
 * It writes a null logger as [null].
 */
package com.meltano.common.log.appender;

import com.meltano.common.log.IAppender;
import com.meltano.common.log.ILogger;

import org.apache.log4j.Logger;

/**
 * 文本写入器
 */
public class FileAppender implements IAppender {
	
	private static Logger log = Logger.getLogger(FileAppender.class);
	
	@Override
	public void logger(ILogger logger, Object param) {
		if (logger == null){
			log.error("[null]"+param);
		}else{
			log.error("["+logger.getClass()+"]"+param);
		}
	}

}
