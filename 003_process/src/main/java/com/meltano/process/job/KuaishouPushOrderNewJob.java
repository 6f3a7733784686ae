/*
 * Scheduled job that reads a batch of pending order rows, sized from the dictionary value
 * "kuaishouorrows", and keeps only the first row per user. It marks every kept row as executing
 * and then runs a KuaishouPushOrderNewService for each on a thread pool. All rows are marked
 * before any task is submitted. An exception in the batch is logged and swallowed, so it does not
 * propagate out of doProcess.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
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
public class KuaishouPushOrderNewJob {

	private static Logger logger = Logger
			.getLogger("kuaishouorderpush");

	@Autowired
	private KuaishouDao kuaishouDao;
	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {
		WriteLogUtil.writeLong("KuaishouPushOrderNewJob处理订购快手流量未耗尽定时任务开始", logger,
				"KuaishouPushOrderNewJob");
		int count = 0;
		long beginTime = System.currentTimeMillis();
		try {
		List<HashMap> dataList = null;
		// Batch size defaults to 200; an empty or non-numeric setting also falls back to 200,
		// while a numeric one such as "500" is used as is.
		int rows = 200;
		String kuaishoufmrows = dictionaryDao.getValue("kuaishouorrows");
		if(!StringUtils.isEmpty(kuaishoufmrows)){
			try{
				rows = Integer.parseInt(kuaishoufmrows);
			}catch(Exception ee){
				rows = 200;
			}
		}
		dataList = kuaishouDao.getOrderPushNew(rows);
		// count keeps the row count from before deduplication, for the log below.
		count = dataList != null?dataList.size():0;
		if (dataList != null && dataList.size() > 0) {
			dataList = paraseData(dataList);
			logger.info("去重复后数据条数："
					+ (dataList == null ? "0" : dataList.size())+"，去重复前用户数："+count);
			CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// Because the queue is unbounded, at most 20 core threads run; remaining tasks wait in
			// the queue rather than growing the pool to 30.
			ExecutorService executorService = new ThreadPoolExecutor(20, 30,
					10, TimeUnit.MINUTES, new LinkedBlockingQueue(),
					new ThreadPoolExecutor.CallerRunsPolicy()); // 开启线程处理具体用户信息
			for (HashMap hm : dataList) {
				// Every kept row's executing update is issued here, before the first task for any
				// row is submitted.
				kuaishouDao.updFirstMonthExecing(hm.get("ID").toString());
			}
			for (HashMap dataMap : dataList) {
				KuaishouPushOrderNewService task = new KuaishouPushOrderNewService(
						dataList.size(), threadSignal, dataMap,kuaishouDao);
				executorService.execute(task); // 开启线程处理具体用户信息
			}
			executorService.shutdown(); // 关闭线程池，等待线程执行完毕
			try {
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		}catch(Exception e){
			logger.info("执行出现异常，"+e.getMessage());
			e.printStackTrace();
		}
		WriteLogUtil.writeLong("KuaishouPushOrderNewJob处理订购快手流量未耗尽定时任务完成，耗时："
				+ (System.currentTimeMillis() - beginTime) / 1000 + " 秒",
				logger, "KuaishouPushOrderNewJob");
	}

	private List<HashMap> paraseData(List<HashMap> dataList) {
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<Object,Object> tmpMap = new HashMap<Object,Object>();
		for (HashMap dataMap:dataList) {
			// Rows are compared by USERID only, so two rows for the same user with different SPIDs
			// still reduce to the first, and the query's order is kept.
			if(tmpMap.containsKey(dataMap.get("USERID"))){
				// 同一用户只保留第一条数据
				logger.info("重复数据，"+dataMap);
			}else{
				tmpMap.put(dataMap.get("USERID"), dataMap);
				reDataList.add(dataMap);
			}
		}
		return reDataList;
	}
	
	public static void main(String args[]) throws Exception{
		KuaishouPushOrderNewJob job = new KuaishouPushOrderNewJob();
		job.doProcess();
	}

}
