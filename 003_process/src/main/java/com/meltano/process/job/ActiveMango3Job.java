/*
 * Same scheduling pattern as the JS job but with ActiveMango3Dao: each id from queryNeedSmsDeal
 * becomes an ActiveMango3Service task. Errors are printed and the elapsed time is logged at the
 * end.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ActiveMango3Dao;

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
public class ActiveMango3Job {
	private static Logger log = Logger.getLogger(ActiveMango3Job.class);
	@Autowired
	private ActiveMango3Dao dao;

	public void doProcess() throws Exception {
		log.info("开始查询参加过芒果3天活动");
		List<String> list = null;
		long stime = System.currentTimeMillis();
		try {
			list = dao.queryNeedSmsDeal();
			log.info("需要芒果3天活动===="+(list==null?0:list.size()));
			if (list != null && list.size() > 0) {
				// Only the tasks count this latch down, for their progress log; this method waits
				// through awaitTermination instead.
				CountDownLatch threadSignal = new CountDownLatch(list.size());
				// With the unbounded LinkedBlockingQueue, no more than the 8 core threads run, and
				// the maximum of 15 is not reached.
				ExecutorService executorService = new ThreadPoolExecutor(8,
						15, 10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
				for (String id : list) {					
					ActiveMango3Service fakeidService = new ActiveMango3Service(
							list.size(), threadSignal, id,dao);
					executorService.execute(fakeidService);
				}
				executorService.shutdown();
				try {
					// Returns after one minute even if tasks remain, so the final elapsed time may
					// not cover them.
					executorService.awaitTermination(1, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.info("电商伪码查询结束===="+(System.currentTimeMillis() - stime));
	}
}
