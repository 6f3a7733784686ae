/*
 * Runs log dispatchers asynchronously on a static cached thread pool, which starts threads on
 * demand and reuses idle ones. addLog returns without waiting for the write.
 */
package com.meltano.common.log;

import com.meltano.common.log.dispatcher.SyncLogDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志管理
 */
public class LoggerManager {
	
	public static LoggerRepository repository = new LoggerRepository();
	
	public static void addLog(SyncLogDispatcher logDispatcher){
		repository.addLog(logDispatcher);
	}

	private static class LoggerRepository{
		
		private ExecutorService threadPool = null;
		
		public LoggerRepository(){
			threadPool = Executors.newCachedThreadPool(); 
		}
		
		public void addLog(Runnable runnable){
			threadPool.execute(runnable);
		}
		
	}

}
