/*
 * Sends a log object either to the database or to a logger named after its class, depending on
 * whether the object's class carries the LogDB annotation. Any exception is logged and swallowed,
 * so callers never see a logging failure.
 */
package com.meltano.process.util;

import com.meltano.process.annotation.LogDB;
import com.meltano.process.log.LogFactory;
import com.meltano.process.log.dao.LogDao;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.log4j.Logger;

/**
 * 日志工具类
 *
 */
public class LogUtil {
	
	private static Logger logger = Logger.getLogger(LogUtil.class);
	
	/**
	 * 记录日志<br>
	 * 1，没有LogDB注解的对象<br>
	 * 	1.1,以JSON形式记录到以类简单名命名的日志<br>
	 * 2，有LogDB注解的对象<br>
	 * 	2.1，记录到数据库
	 * @param logBean
	 */
	public static void log(Object logBean) {
		try {
			// The annotation is looked up on the object's runtime class.
			LogDB logDB = logBean.getClass().getAnnotation(LogDB.class);
			if(logDB == null) {
				log4File(logBean);
			} else {
				log4DB(logBean);
			}
		} catch (Exception e) {
			logger.error("保存日志失败", e);
		}
	}
	
	/**
	 * 数据库记录日志
	 * @param logDBBean
	 * @throws Exception 
	 */
	private static void log4DB(Object logDBBean) throws Exception {
		LogDao logDao = new LogDao();
		logDao.addLog(logDBBean);
	}
	
	/**
	 * 文件中保存日志
	 * @param logBean
	 * @throws Exception 
	 */
	private static void log4File(Object logBean) throws Exception {
		// The logger is named by the simple class name, so all objects of one class share one log.
		Logger logger = LogFactory.getLogger(logBean.getClass().getSimpleName());
		String json = getGson().toJson(logBean);
		logger.info(json);
	}
	
	private static Gson getGson() {
		// Null fields are written as null, and characters such as < and > are not escaped.
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	}
	
	public static void main(String[] args) {
	}
}
