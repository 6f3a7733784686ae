/*
 * Runs the VIP asynchronous batch. It reads a retry limit from the dictionary, loads rows through
 * getVipAsynData with that limit, and removes repeated user/CPID/SPID combinations. It then runs
 * one BackBusiVipSynService task per remaining row on a new thread pool; the tasks share the DAOs
 * and a CountDownLatch sized to the batch. The Quartz annotations prevent overlapping runs.
 */
package com.meltano.process.job;

import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;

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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class BackBusiVipAsynJob{

	private static Logger logger = Logger.getLogger("backbusivipsyn");
	@Autowired
	private BackBusiVipAsynDao asyndao;
	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {
		String trycount = dictionaryDao.getValue("vipasyntrycount");
		// A missing or empty vipasyntrycount setting falls back to 3, and the limit is passed to
		// the DAO as a string.
		if(trycount == null || "".equals(trycount)){
			trycount = "3";
		}
		logger.info(Thread.currentThread().getName() + "定时任务开始");
		long beginTime = System.currentTimeMillis();
		List<HashMap> list =  asyndao.getVipAsynData(trycount);
		if (list != null && list.size() > 0) {
			String cmonth = new SimpleDateFormat("yyyyMM")
					.format(new Date());
			List<HashMap> dataList = paraseData(list);
			@SuppressWarnings("rawtypes")
			CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// With the unbounded queue, this pool runs at most its 12 core threads, and extra
			// tasks wait in the queue.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16,
					(long) 10, TimeUnit.MINUTES,
					new LinkedBlockingQueue(),
					new ThreadPoolExecutor.CallerRunsPolicy());
			logger.info("数据库有效订购的用户数："+dataList.size());
			for (HashMap vipmap : dataList) {
				BackBusiVipSynService task = new BackBusiVipSynService(dataList.size(),threadSignal,vipmap,asyndao,dictionaryDao);
				executorService.execute(task);
			}
			executorService.shutdown();
			try {
				// Waits at most five minutes. Tasks still running after that continue on pool
				// threads after doProcess has logged its time.
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		logger.info(Thread.currentThread().getName() + "定时任务完成，耗时："
				+ (System.currentTimeMillis() - beginTime) / 1000 + " 秒");
	}

	@SuppressWarnings("rawtypes")
	private  List<HashMap> paraseData(List<HashMap> dataList){
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<String, List> tmpMap = new HashMap<String, List>();
		for(HashMap dataMap : dataList){
			if(tmpMap.containsKey(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"))){
				logger.info("重复数据，"+dataMap.get("USERID")+dataMap.get("CPID")+dataMap.get("SPID"));
				continue;
			}
			reDataList.add(dataMap);
			List tmpList = new ArrayList();
			tmpList.add(dataMap.get("SPID"));
			tmpMap.put(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"), tmpList);
		}
		return reDataList;
	}

}
