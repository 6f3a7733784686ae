/*
 * Hands out log4j loggers that are cached by name and that copy their level, additivity and
 * appender from the logger named commonLog. When commonLog's appender named commonLog is a
 * FileAppender, each new logger gets its own clone of it. The clone writes to a per-name file in a
 * subdirectory of the common log's directory. Creating a logger takes a write lock, while the
 * usual cache hit takes only the read lock.
 */
package com.meltano.process.log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 返回Logger对象， 其中Logger和Appender缺省共享commonLog的配置信息，
 * Appender名称是传入的参数，日志文件名可按系统属性log4j.log.app.port区分：path/name/name.port.log
 */
public class LogFactory {
	
	/**
	 * Guards loggerMap; reads share the read lock and inserts take the write lock.
	 */
	private static final ReadWriteLock lock = new ReentrantReadWriteLock();

	private static Map<String, Logger> loggerMap = new HashMap<String, Logger>();

	/**
	 * 所有的logger都共享commonLog的设置
	 */
	private static final String DEFAULT_LOG_NAME = "commonLog"; //$NON-NLS-1$
	/**
	 * 返回一个Logger对象，其和commonLog共享配置属性
	 * @param name logger的名称
	 */
	public static Logger getLogger(String name) {
		Logger logger = null;
		lock.readLock().lock();
		try {
			logger = loggerMap.get(name);
			if (logger == null) {
				// A ReentrantReadWriteLock cannot upgrade from read to write, so the read lock is
				// released before the write lock is taken.
				lock.readLock().unlock();
				lock.writeLock().lock();
				// Checks again under the write lock, since another thread may have created the
				// logger in the gap.
				logger = loggerMap.get(name);
				try{
					if (logger == null) {
						logger = Logger.getLogger(name);
						// Skips adding an appender when the log4j logger already has one with this
						// name.
						if (logger.getAppender(name) == null)
							logger.addAppender(getAppender(name, logger));
						loggerMap.put(name, logger);
					}
					
				}finally{
					lock.writeLock().unlock();
					// Takes the read lock again so that the outer finally has a read lock to
					// release.
					lock.readLock().lock();
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		
		return logger;
	}

	private static Appender getAppender(String name, Logger logger) {
		Logger commonLog = Logger.getLogger(DEFAULT_LOG_NAME);
		if (commonLog == null) {
			return getConsoleAppender();
		}
		// The new logger copies commonLog's additivity and level, so changing commonLog's config
		// changes every logger created later.
		logger.setAdditivity(commonLog.getAdditivity());
		logger.setLevel(commonLog.getLevel());
		return getCommonAppender(commonLog, name);
	}

	private static Appender getConsoleAppender() {
		ConsoleAppender appender = new ConsoleAppender();
		appender.setName("CONSOLE"); //$NON-NLS-1$
		PatternLayout patternLayout = new PatternLayout();
		
		patternLayout.setConversionPattern("%d %p [%c] - %m%n"); //$NON-NLS-1$
		appender.setLayout(patternLayout);
		return appender;
	}

	private static Appender getCommonAppender(Logger commonLog, final String name) {
		Appender appender = commonLog.getAppender(DEFAULT_LOG_NAME);
		if (appender == null) {
			return getConsoleAppender();
		}
		FileAppender fileAppender = null;
		if (appender instanceof FileAppender) {
			try {
				// Clones the file appender as a bean, renames it and points it at a new file;
				// activateOptions opens that file. Any failure falls back to a console appender.
				fileAppender = (FileAppender) BeanUtils.cloneBean(appender);
				fileAppender.setName(name);
				fileAppender.setFile(getLogFile(fileAppender));
				fileAppender.activateOptions();
			} catch (Exception e) {
				return getConsoleAppender();
			}
			return fileAppender;
		}else{
			// An appender that is not file-based is returned as is, so it is shared with
			// commonLog.
			return appender;
		}
	}
	/**
	 * Builds the path from the last dotted segment with a lower-case first letter. Example:
	 * "a.b.UserService" with common file /logs/common.log gives /logs/userService/userService.log,
	 * or /logs/userService/userService.8080.log when log4j.log.app.port is 8080.
	 */
	private static String getLogFile(FileAppender source){
		String name = source.getName();
		int index = name.lastIndexOf("."); //$NON-NLS-1$
		if(index != -1){
			name = name.substring(index + 1);
		}
		name = name.substring(0, 1).toLowerCase() + name.substring(1);
		File dir = new File(source.getFile());
		// A file name without a parent keeps the file itself as the directory.
		if(dir.getParent() != null){
			dir = dir.getParentFile();
		}
		String port = System.getProperty("log4j.log.app.port"); //$NON-NLS-1$
		if(port == null){
			System.out.println("日志文件[" + name +"]：" +dir.getAbsolutePath()+"/"+name+"/"+name+".log"); //$NON-NLS-1$ //$NON-NLS-2$
			return dir.getAbsolutePath()+"/"+name+"/"+name+".log"; //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			System.out.println("日志文件[" + name +"]：" +dir.getAbsolutePath()+"/"+name+"/"+name+"."+port+".log"); //$NON-NLS-1$ //$NON-NLS-2$
			return dir.getAbsolutePath()+"/"+name+"/"+name+"."+port+".log"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}
}
