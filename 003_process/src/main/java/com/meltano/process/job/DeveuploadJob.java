/*
 * Loads pending rows with queryList, marks each with status 2, then gives every row to a
 * DeveuploadService task on a pool of 10 core threads and waits until all tasks end. Afterwards it
 * calls updExecTimeout and logs how many rows it changed. Any exception is logged and ends the run
 * without being rethrown.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DeveuploadDao;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *@description :科创数据上报主类
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DeveuploadJob{

	private Logger logger = org.apache.log4j.Logger.getLogger("deveuploadlog"); 
	
	@Autowired
	private DeveuploadDao deveuploadDao;
	
	
	public void doProcess() throws Exception {
		logger.info("开始处理科创每日新增订购数据入库job");
		try {
			List<HashMap> dataList = deveuploadDao.queryList();
			logger.info("获取数据条数"+dataList.size());
			// A pool is only created when there are rows; an empty result goes straight to the
			// timeout update.
			if(dataList != null && dataList.size()>0) {
				 // 创建线程池
				ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
				
				for(HashMap<String, String> data:dataList) {
					// Every row is marked before any task is submitted, so the whole batch carries
					// status 2 before the first upload starts.
					deveuploadDao.updataQueryList(data.get("ID"), "2");
				}
				
				for(HashMap<String, String> data:dataList) {
					DeveuploadService task = new DeveuploadService(deveuploadDao,data);
					executorService.execute(task);
				}
				executorService.shutdown();
				
				try {
					// Waits in 5 minute steps until every task has finished, so the timeout reset
					// below finds no row of this run still being processed.
					while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
						logger.info("上传线程仍在执行，继续等待");
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Thread.sleep(100);
			
			// 更新超过执行10分钟的数据
			int i = deveuploadDao.updExecTimeout();
			// The count is logged only when updExecTimeout changed at least one row.
			if(i > 0) {
				logger.info("更新状态为0处理中且执行时间超过10分钟的数据为待处理的异常数据条数【"+i+"】");
			}
			
		}catch(Exception ee){
			ee.printStackTrace();
			logger.info("科创每日新增订购数据入库job执行出现异常，"+ee.getMessage());
		}
		logger.info("结束开始处理科创每日新增订购数据入库job");
	}

}
