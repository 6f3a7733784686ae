/*
 * Holds one shared database appender and one shared file appender in static fields. Every caller
 * of each getter receives the same instance.
 */
package com.meltano.common.log;

import com.meltano.common.log.appender.DBAppender;
import com.meltano.common.log.appender.FileAppender;

/**
 * 输出器管理
 */
public class AppenderManager {
	
	private static IAppender dbAppender = new DBAppender();
	
	private static IAppender fileAppender = new FileAppender();
	
	/**
	 * 获取数据库日志写入器
	 * @return
	 */
	public static IAppender getDBAppender(){
		return dbAppender;
	}
	
	/**
	 * 获取文件日志写入器
	 * @return
	 */
	public static IAppender getFileAppender(){
		return fileAppender;
	}

}
