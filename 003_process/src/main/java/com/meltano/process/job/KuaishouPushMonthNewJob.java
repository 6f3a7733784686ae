/*
 * A Quartz-annotated job that walks the partitions T_HASH_P01 to T_HASH_P50 and reads at most rows
 * records from each. rows is 800 unless the dictionary value kuaishoufmrows parses as an int. It
 * keeps the first row per USERID, marks every kept row as executing, and only then submits one
 * service task per row to a new thread pool. The pool is awaited for at most five minutes per
 * partition. Rows dropped as duplicates are neither marked nor processed in this run.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.WriteLogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * <pre>
 * 快手月初流量未耗尽定时任务
 * 分区查询数据，按USERID去重后多线程处理
 * </pre>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaishouPushMonthNewJob {
	private static Logger logger = Logger.getLogger("kuaishoupushmonth");
	
	@Autowired
	private KuaishouDao kuaishouDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception{
		WriteLogUtil.writeLong("KuaishouPushMonthNewJob月初快手流量未耗尽定时任务开始", logger, "KuaishouPushMonthNewJob");
		
		int count = 0, rows = 800;
		long beginTime = System.currentTimeMillis();
		String partition = "T_HASH_P";
		
		String kuaishoufmrows = dictionaryDao.getValue("kuaishoufmrows");
		if (!StringUtils.isEmpty(kuaishoufmrows)) {
			try {
				// A non-numeric value such as abc falls back to 800; an empty or null value skips
				// parsing and keeps 800.
				rows = Integer.parseInt(kuaishoufmrows);
			} catch (Exception e) {
				rows = 800;
			}
		}
		
		for (int i = 1; i <= 50; i++) {
			count = 0;
			partition = "T_HASH_P";
			
			try {
				if (i < 10) {
					partition += "0" + i;
				} else {
					partition += i;
				}
				
				// 1、分区查询数据
				List<HashMap> dataList = kuaishouDao.getFirstMonthByPart(partition, rows);
				count = 0;
				if ((dataList != null) && (dataList.size() > 0)) {
					count = dataList.size();
					
					// 2、数据去重复，根据USERID
					dataList = paraseData(dataList);
					logger.info(partition + "，去重复前用户数：" + count + "，去重复后用户数：" + dataList.size());
					
					String pushmonth = new SimpleDateFormat("yyyyMM").format(new Date());
					
					// 线程相关
					CountDownLatch threadSignal = new CountDownLatch(dataList.size());	// 线程计数器
					ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());	// 核心30线程，最大40线程，被拒绝时由调用线程执行
					
					// 3、先将数据更新为执行中，防止重复执行，再交给线程异步处理
					for (HashMap hm : dataList) {
						kuaishouDao.updFirstMonthExecing(hm.get("ID").toString());
					}
					
					for (HashMap hm : dataList) {
						KuaishouPushMonthNewService task = new KuaishouPushMonthNewService(dataList.size(), threadSignal, hm, pushmonth, kuaishouDao);
						executorService.execute(task);
					}
					
					executorService.shutdown();

					try {
						// Tasks still running after five minutes continue while the next partition
						// starts.
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e){
				logger.info(partition + "，执行出现异常，" + e.getMessage());
				e.printStackTrace();
			}

			// Runs after every partition, including failed ones; an interrupt here propagates out
			// of doProcess.
			Thread.sleep(100); // 间隔100ms执行
		}
		
		WriteLogUtil.writeLong("KuaishouPushMonthNewJob月初快手流量未耗尽定时任务完成，耗时：" + ((System.currentTimeMillis() - beginTime) / 1000) + " 秒", logger, "KuaishouPushMonthNewJob");
	}
	
	/**
	 * 按USERID去重，同一USERID只保留第一条数据
	 * @param dataList
	 * @return
	 */
	private List<HashMap> paraseData(List<HashMap> dataList) {
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<Object, Object> tmpMap = new HashMap<Object, Object>();
		
		for (HashMap dataMap : dataList) {
			// The first row wins: for USERIDs u1, u2, u1 the first u1 and u2 are kept and the
			// second u1 is only logged.
			if (tmpMap.containsKey(dataMap.get("USERID"))) {
				logger.info("重复数据，" + dataMap);
			} else {
				tmpMap.put(dataMap.get("USERID"), dataMap);
				reDataList.add(dataMap);
			}
		}
		
		return reDataList;
	}
	
	/**
	 * 本地执行入口
	 */
	public static void main(String[] args){
		KuaishouPushMonthNewJob job = new KuaishouPushMonthNewJob();
		try{
			job.doProcess();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
