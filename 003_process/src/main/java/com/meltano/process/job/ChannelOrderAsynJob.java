/*
 * Runs one batch of order-relationship pushes. It reads pending rows and the per-SPID channel
 * configuration, keeps one row per USERID/CPID/SPID and passes the kept IDs to batchUpdSyncStatus.
 * It then hands each kept row to a ChannelOrderAsynService task on a thread pool. Nothing is sent
 * when either list is null or empty, and the job waits up to five minutes for the pool before
 * logging the elapsed seconds.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ChannelOrderAsynDao;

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

/**
 * 订购关系推送：取待同步数据，去重后按配置调渠道接口
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ChannelOrderAsynJob {

	private static Logger logger = Logger.getLogger("channelordersyn");
	@Autowired
	private ChannelOrderAsynDao asyndao;

	
	public void doProcess() throws Exception {

		logger.info(Thread.currentThread().getName() + "定时任务开始");
		
		long beginTime = System.currentTimeMillis();
		List<HashMap> list = asyndao.getAsynData();	// 取待同步数据
		List<HashMap> confList = asyndao.getAsynConf();	//取配置
		if (list != null && list.size() > 0 && confList!=null && confList.size()>0) {
			//去重复数据
			
			List<HashMap> dataList = paraseData(list);
			logger.info("有效用户数："+dataList.size());
			// The kept rows are passed to the DAO before any task starts, as the quoted ID list
			// built by getIds.
			asyndao.batchUpdSyncStatus(getIds(dataList));
			// Each task counts this latch down once; this method waits on the pool's termination,
			// not on the latch.
			CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// The queue is unbounded, so the pool stays at its 12 core threads, and the
			// caller-runs handler only applies if a task is rejected.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
					new ThreadPoolExecutor.CallerRunsPolicy());   //CallerRunsPolicy  当线程池和等待队列满的时候调用当前线程执行线程
			
			for (HashMap busimap : dataList) {
				ChannelOrderAsynService task = new ChannelOrderAsynService(dataList.size(),threadSignal,busimap,asyndao,confList);
				executorService.execute(task);
			}
			executorService.shutdown();
			try {
				// The wait ends after five minutes even if tasks are still running; its result is
				// not checked.
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		logger.info(Thread.currentThread().getName() + "定时任务完成，耗时：" + (System.currentTimeMillis() - beginTime) / 1000 + " 秒");
	}
	
	/**
	 * Joins the IDs as quoted, comma-separated values with the leading comma removed; for example,
	 * IDs 7 and 9 give '7','9', and an empty list gives "".
	 */
	private String getIds(List<HashMap> dataList) {
		String ids = "";
		if (dataList!=null && dataList.size()>0){
			for (HashMap tmphm:dataList){
				ids += ",'"+tmphm.get("ID")+"'";
			}
		}
		if (!"".equals(ids)){
			ids = ids.substring(1);
		}
		logger.info("ids=>"+ids);
		return ids;
	}

	/**
	 * Keeps the first row for each USERID, CPID and SPID combination and only logs later repeats.
	 * The \0 separator keeps user "12" with CPID "3" apart from user "1" with CPID "23". Only the
	 * key's presence is checked, and USERID must not be null.
	 */
	private List<HashMap> paraseData(List<HashMap> dataList) {
		logger.info("去重复前数据条数："+dataList.size());
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<String,List> tmpMap = new HashMap<String,List>();
		for (HashMap dataMap : dataList){
			if (tmpMap.containsKey(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"))){
				logger.info("重复数据，"+dataMap.get("USERID")+""+dataMap.get("CPID")+""+dataMap.get("SPID"));
			} else {
				reDataList.add(dataMap);
				List tmpList = new ArrayList();
				tmpList.add(dataMap.get("SPID"));
				tmpMap.put(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"), tmpList);
			}
		}
		
		logger.info("去重复后数据条数："+reDataList.size());
		return reDataList;
	}
}
