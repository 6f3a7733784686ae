package com.meltano.common.log.appender;

import com.meltano.common.log.IAppender;
import com.meltano.common.log.ILogger;

import org.apache.log4j.Logger;

/**
 * 数据库输出器
 */
public class DBAppender implements IAppender {
	
	private static Logger log = Logger.getLogger(DBAppender.class);
	
	@Override
	public void logger(ILogger logger, Object param) {
		if (logger == null){
			log.error("异步日志记录失败，logger="+logger);
		}else{
			try {
				logger.logger(param);
			} catch (Exception e) {
				// Write failures are logged here with the class, param and stack trace, then
				// passed on to the caller's catch.
				log.error("["+logger.getClass()+"]"+param, e);
				throw new RuntimeException(e);
			}
		}
	}

}
