/*
 * Processes hash partitions 26 through 50 of the monthly flow data one partition at a time. For
 * each partition it reads a batch, keeps the first row per USERID, flags every kept row through
 * updFlowMonthExecing, and runs one KuaishouFlowMonthService task per row on a new thread pool. It
 * then blocks until that pool terminates. After each partition, even one that threw, it calls
 * updExecTimeout and then updFlowMonthInit for that partition. An exception inside one partition
 * is logged and the loop moves on to the next partition.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouFlowMonthDao;
import com.meltano.process.util.WriteLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaishouFlowMonthPart2Job {
	private static Logger logger = Logger.getLogger("kuaishouFlowMonth");

	@Autowired
	private KuaishouFlowMonthDao kuaishouDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
	/**
	 * 程序入口，处理分区26到50的数据
	 * @throws Exception 
	 */
	public void doProcess() throws Exception {
		long beginTime = System.currentTimeMillis();
		int startpart = 26;
		int endpart = 50;
		String jobname = "KuaishouFlowMonthPart2Job";
		try {
			WriteLogUtil.writeLong(jobname+"定时任务开始", logger, jobname);
			{
			List<HashMap> dataList = null;
			int count = 0;
			int rows = 800;
			// The batch size defaults to 800 and is replaced by the dictionary value
			// kuaishouflowrows when that value is non-empty; a value that does not parse as an
			// int, such as "8a0", falls back to 800.
			String confrows = dictionaryDao.getValue("kuaishouflowrows");
			if (!StringUtils.isEmpty(confrows)){
				try {
					rows = Integer.parseInt(confrows);
				} catch (Exception e) {
					rows = 800;
				}
			}
			
			String partition = "T_HASH_P";
			for (int i=startpart; i<=endpart; i++) {
				count = 0;
				// The name is rebuilt from the prefix on each pass, so i=26 gives "T_HASH_P26";
				// the zero-padding branch applies only to i below 10 and is never taken for this
				// range.
				partition = "T_HASH_P";
				try {
					if (i<10) {
						partition += "0" + i;
					}
					else {
						partition += i+"";
					}
					dataList = kuaishouDao.getFlowMonthByPart(partition, rows);
					count = (dataList!=null)?dataList.size():0;
					if(dataList!=null && dataList.size()>0) {
						dataList = paraseData(dataList);
						logger.info(partition+"，去重复前用户数："+count+"，去重复后用户数："+dataList.size());
						// The latch is sized to the deduplicated row count rather than the fetched
						// count, because only deduplicated rows get a task.
						CountDownLatch threadSignal = new CountDownLatch(dataList.size());
						// Because the LinkedBlockingQueue is unbounded, it never fills, so the
						// pool stays at its 30 core threads and the caller-runs policy is not
						// triggered by load.
						ExecutorService executorService = new ThreadPoolExecutor(30, 40,  
						        10, TimeUnit.MINUTES,//超出核心线程数的空闲线程存活时间  
						        new LinkedBlockingQueue<Runnable>(),//阻塞任务队列  
						        new ThreadPoolExecutor.CallerRunsPolicy() );//由调用线程执行被拒绝的任务 
						// Every row of the batch is flagged as executing before the first task is
						// queued.
						for (HashMap hm : dataList) {
							kuaishouDao.updFlowMonthExecing(hm.get("ID").toString());
						}
						
						for (HashMap hm : dataList) {
							KuaishouFlowMonthService task = new KuaishouFlowMonthService(dataList.size(), threadSignal, hm, kuaishouDao, jobname);
							executorService.execute(task);
						}
						// 等待所有线程全部执行完成后才能 执行主线程
						executorService.shutdown();
						try {
							// Waits in five-minute steps until every task has finished, so the
							// timeout reset below finds no row of this run still being processed.
							while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
								logger.info("流量查询线程仍在执行，继续等待");
							}
						} catch (InterruptedException e) {
							// An interrupt ends the wait early, and the partition still goes on to
							// the reset steps below.
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					logger.info(partition+"，执行出现异常，"+e.getMessage());
					e.printStackTrace();
				}
				Thread.sleep(100);
				int res = kuaishouDao.updExecTimeout(partition);
				if (res>0) {
					logger.info("更新状态为2处理中且执行时间超过50分钟的数据为待处理的异常数据条数【"+res+"】");
				}
				res = kuaishouDao.updFlowMonthInit(partition);
				if (res>0) {
					logger.info("初始化新增数据的FLOWCALCULATEDATE值的数据条数【"+res+"】");
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(jobname+"定时任务分区2执行出现异常，"+ e.getMessage());
		} finally {
			// Elapsed time is reported in whole seconds by integer division, so 125999 ms is
			// logged as 125.
			WriteLogUtil.writeLong(jobname+ "定时任务完成，耗时：" + ((System.currentTimeMillis() - beginTime) / 1000) + " 秒",  logger, jobname);
		}
	}
	
	/**
	 * Keeps the first row seen for each USERID and keeps the input order. For USERIDs A, B, A it
	 * returns the rows for A and B and logs the second A. Rows with a null USERID share one
	 * HashMap key, so only the first of them is kept.
	 */
	private List<HashMap> paraseData(List<HashMap> dataList){
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<Object, Object> tmpMap = new HashMap<Object, Object>();
		for (HashMap dataMap : dataList) {
			if (tmpMap.containsKey(dataMap.get("USERID"))){
				logger.info("重复数据，"+dataMap);
				continue;
			} else {
				tmpMap.put(dataMap.get("USERID"), dataMap);
				reDataList.add(dataMap);
			}
		}
		return reDataList;
	}
	public static void main(String[] args) {
		KuaishouFlowMonthPart2Job job = new KuaishouFlowMonthPart2Job();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
