/*
 * Runnable that writes one log entry on a pool thread. It tries the database appender first, and
 * any exception sends the same entry to the file appender instead.
 */
package com.meltano.common.log.dispatcher;

import com.meltano.common.log.AppenderManager;
import com.meltano.common.log.ILogger;

/**
 * 异步日志分发器
 */
public class SyncLogDispatcher implements Runnable {

	private ILogger logger;
	
	private Object param;

	public SyncLogDispatcher(ILogger logger, Object param) {
		super();
		this.logger = logger;
		this.param = param;
	}

	@Override
	public void run() {
		try {
			//使用数据库输入器
			AppenderManager.getDBAppender().logger(logger, param);
		} catch (Exception e) {
			//使用文件输入器
			AppenderManager.getFileAppender().logger(logger, param);
		}
		
	}

}
