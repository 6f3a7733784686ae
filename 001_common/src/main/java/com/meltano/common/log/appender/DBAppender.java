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
				// Write failures are caught here and never reach the caller's catch. Only the
				// class and param are logged, without the stack trace.
				log.error("["+logger.getClass()+"]"+param);
			}
		}
	}

}
