/*
 * Loads the pending rows from taobDao.getAsynData and keeps the first row for each USERID. It runs
 * one TaobSynService per kept row on a 12-thread pool created for this run. All tasks share one
 * latch sized to the kept rows. The job waits up to five minutes for the pool before logging the
 * elapsed seconds.
 */
package com.meltano.process.job;

import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.TaobDao;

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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class TaobSyncJob {
	private Logger log = Logger.getLogger("taobsync");
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private TaobDao taobDao;
	@Autowired
	private BackBusiVipAsynDao asyndao;

	public void doProcess() throws Exception{
		log.info(Thread.currentThread().getName()+ "定时任务开始");
		long beginTime = System.currentTimeMillis();
		List<HashMap> list = null;
		list = taobDao.getAsynData();
		if(list != null && list.size() > 0){
			//去重复
			List<HashMap> dataList = paraseData(list);
			// Each task counts the latch down once, in its finally block.
			CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// The work queue is unbounded, so the pool stays at 12 threads and queues the
			// remaining tasks.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
					new ThreadPoolExecutor.CallerRunsPolicy());
			log.info("数据库有效需要处理的数："+dataList.size());

			for (HashMap vipmap : dataList) {
				// Each task receives the kept-row count as its totalSize.
				TaobSynService task = new TaobSynService(dataList.size(), threadSignal, vipmap, asyndao,dictionaryDao,taobDao);
				executorService.execute(task);
			}
			executorService.shutdown();
			try {
				// This returns after five minutes even if tasks are still running, and an
				// interrupt is only printed.
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		log.info(Thread.currentThread().getName() + "定时任务完成，耗时：" + (System.currentTimeMillis() - beginTime) / 1000 + " 秒");
	}

	//去重
	private List<HashMap> paraseData(List<HashMap> dataList) {
		// Rows are deduplicated on USERID alone. A later row for the same user with a different
		// SPID is dropped and logged. The stored SPID list is never consulted. A row without
		// USERID throws a NullPointerException here, before any task starts.
		List<HashMap> reDataList = new ArrayList<>();
		HashMap<String,List> tmpMap = new HashMap<String, List>();
		for(HashMap dataMap:dataList){
			if(tmpMap.containsKey(dataMap.get("USERID").toString())){
				log.info("重复数据，"+dataMap.get("USERID"));
			}else{
				reDataList.add(dataMap);
				List tmpList = new ArrayList();
				tmpList.add(dataMap.get("SPID"));
				tmpMap.put(dataMap.get("USERID").toString(), tmpList);
			}
		}
		return reDataList;
	}

	public static void main(String[] args) {
		// The job is created with new, outside Spring, so its @Autowired fields are not injected
		// and stay null.
		TaobSyncJob job = new TaobSyncJob();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

}
