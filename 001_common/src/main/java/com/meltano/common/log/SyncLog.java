package com.meltano.common.log;

import com.meltano.common.log.dispatcher.SyncLogDispatcher;

/**
 * 异步日志写入
 */
public class SyncLog {
	/**
	 * 日志写入，该方法会立即返回，所有日志写入异步时处理
	 * @param logger 写入器
	 * @param param 数据对象
	 */
	public static void logger(ILogger logger,Object param){
		//数据日志写入
		SyncLogDispatcher logDispatcher = new SyncLogDispatcher(logger, param);
		//异步处理
		LoggerManager.addLog(logDispatcher);
	}
}
