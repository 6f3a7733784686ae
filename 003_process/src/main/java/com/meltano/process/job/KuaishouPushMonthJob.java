/*
 * A Quartz-annotated job that walks the hash partitions T_HASH_P01 to T_HASH_P50 in order and
 * loads each partition's order rows through the DAO. It groups the SPIDs by USERID and submits one
 * service task per user to a new thread pool. Each pool is shut down and awaited for at most five
 * minutes, and the job pauses five seconds before the next partition. An exception in one
 * partition is logged and the loop goes on.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * 快手月初流量未耗尽定时任务
 * 同一用户存在多个spid时，合并后交给一个线程处理
 * </pre>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaishouPushMonthJob  {
	private static Logger logger = Logger.getLogger("kuaishoupush");
	
	@Autowired
	private KuaishouDao kuaishouDao;
	
	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception{
		logger.info(Thread.currentThread().getName() + "KuaishouPushMonthJob月初快手流量未耗尽定时任务开始");
		long beginTime = System.currentTimeMillis();
		
		String partition = "T_HASH_P";
		
		// Numbers below 10 get a leading zero: 7 gives T_HASH_P07 and 12 gives T_HASH_P12.
		for (int i = 1; i <= 50; i++) {
			partition = "T_HASH_P";
			
			try {
				if (i < 10) {
					partition += "0" + i;
				} else {
					partition += i;
				}
				logger.info("执行分区：" + partition);
				
				// 分区查询订购数据
				List<HashMap> list = kuaishouDao.getFirstMonthRealByPart(partition);
				if ((list != null) && (list.size() > 0)) {
					String pushmonth = new SimpleDateFormat("yyyyMM").format(new Date());
					
					// 线程相关
					// 将同一个userid的多个spid合并为一条数据
					HashMap<String, List<String>> dataMap = paraseData(list);
					// Sized by distinct users, matching the one task submitted per user below.
					CountDownLatch threadSignal = new CountDownLatch(dataMap.size());	// 线程计数器
					// With an unbounded queue, tasks wait once 30 threads are busy; no threads
					// beyond 30 are added, and nothing is rejected while the pool is running.
					ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());	// 核心30线程，最大40线程，被拒绝时由调用线程执行
					
					logger.info(partition + ",数据库有效订购的用户数：" + dataMap.size());
					
					Set<String> keySet = dataMap.keySet();
					Iterator<String> it = keySet.iterator();
					String userid = "";
					while (it.hasNext()) {
						userid = it.next();
						KuaishouPushMonthService task = new KuaishouPushMonthService(dataMap.size(), threadSignal, userid, dataMap.get(userid), pushmonth, kuaishouDao, dictionaryDao);
						executorService.execute(task);
					}
					
					executorService.shutdown();

					try {
						// Tasks still running after five minutes keep running while the loop moves
						// on to the next partition.
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					logger.info(partition + ", 无订购数据");
				}
			} catch (Exception e){
				logger.info(partition + "，执行出现异常，" + e.getMessage());
				e.printStackTrace();
			}

			// Runs after every partition, including failed ones; an interrupt here propagates out
			// of doProcess.
			Thread.sleep(5000); // 间隔5秒执行
		}
		
		logger.info(Thread.currentThread().getName() + "KuaishouPushMonthJob月初快手流量未耗尽定时任务完成，耗时：" + ((System.currentTimeMillis() - beginTime) / 1000) + " 秒");
	}
	
	/**
	 * 按USERID合并，同一USERID的多个SPID放入一个列表
	 * @param dataList
	 * @return
	 */
	private HashMap<String, List<String>> paraseData(List<HashMap> dataList) {
		HashMap<String, List<String>> reData = new HashMap<String, List<String>>();
		List<String> tmpList = null;
		
		for (HashMap dataMap : dataList) {
			// SPIDs keep row order within each user; e.g. rows (u1,A), (u2,B), (u1,C) give u1 to
			// [A,C] and u2 to [B]. A row without SPID throws, and the whole partition is skipped.
			if (reData.containsKey(dataMap.get("USERID"))) {
				reData.get(dataMap.get("USERID")).add(dataMap.get("SPID").toString());
			} else {
				tmpList = new ArrayList<String>();
				tmpList.add(dataMap.get("SPID").toString());
				
				reData.put(dataMap.get("USERID").toString(), tmpList);
			}
		}
		
		return reData;
	}

}
