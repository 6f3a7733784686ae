/*
 * Scheduled job that loads pending order rows and drops each row that repeats an earlier row's
 * user, SPID and order month. It hands each remaining row to a KuaishouPushOrderService on a
 * thread pool. It then waits up to five minutes for the pool to finish and logs the elapsed
 * seconds.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;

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
public class KuaishouPushOrderJob {

	private static Logger logger = Logger
			.getLogger("kuaishoupush");
	
	@Autowired
	private KuaishouDao kuaishouDao;
	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {
		long beginTime = System.currentTimeMillis();
		logger.info(Thread.currentThread().getName()+"KuaishouPushOrderJob处理订购快手流量未耗尽定时任务开始");
		List<HashMap> dataList = kuaishouDao.getOrderPush();
		// The list is deduplicated in place, so the count logged before paraseData and the one
		// after differ by the rows removed.
		logger.info("去重复前数据条数："+(dataList == null ? "0" : dataList.size()));
		paraseData(dataList);
		logger.info("去重复后数据条数："+(dataList == null ? "0" : dataList.size()));
		if (dataList != null && dataList.size() > 0) {
			CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// With an unbounded queue the pool runs at most its 12 core threads; further tasks
			// wait in the queue, so the 16-thread maximum and the caller-runs fallback do not come
			// into play before shutdown.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16,
					10, TimeUnit.MINUTES, new LinkedBlockingQueue(),
					new ThreadPoolExecutor.CallerRunsPolicy()); // 开启线程处理具体用户信息
			for (HashMap dataMap : dataList) {
				KuaishouPushOrderService task = new KuaishouPushOrderService(
						dataList.size(), threadSignal, dataMap,kuaishouDao,dictionaryDao);
				executorService.execute(task); // 开启线程处理具体用户信息
			}
			executorService.shutdown(); // 关闭线程池，等待线程执行完毕
			try {
				// If the tasks outlast five minutes, the job logs completion anyway while they
				// keep running on the pool.
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		logger.info(Thread.currentThread().getName()+"KuaishouPushOrderJob处理订购快手流量未耗尽定时任务完成，耗时："+(System.currentTimeMillis()-beginTime)/1000+" 秒");
	}

	private void paraseData(List<HashMap> dataList) {
		if ((dataList == null) || (dataList.size() == 0)) {
			return;
		}
		HashMap<String,Object> reData = new HashMap<String,Object>();
		String ordermonth = "";
		String userid = "";
		String spid = "";
		HashMap dataMap = null;
		for (int i=0;i< dataList.size();i++) {
			dataMap = dataList.get(i);
			// The month is the first six characters of ORDERTIME, so ORDERTIME must be at least
			// six characters long.
			ordermonth = dataMap.get("ORDERTIME").toString().substring(0, 6);
			userid = dataMap.get("USERID").toString();
			spid = dataMap.get("SPID").toString();
			// The NUL separators keep keys distinct, so user "ab" with SPID "c" and user "a" with
			// SPID "bc" do not collide.
			if(reData.containsKey(userid+"\0"+spid+"\0"+ordermonth)){
				// Stepping i back after a removal makes the loop examine the row that shifted into
				// slot i.
				dataList.remove(i);
				i--;
			}else{
				reData.put(userid+"\0"+spid+"\0"+ordermonth,dataMap);
			}
		}
	}

}
