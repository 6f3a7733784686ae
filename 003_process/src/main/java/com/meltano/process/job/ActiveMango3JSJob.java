/*
 * Fetches the user ids due for the Mango 3-day activity message and hands each to an
 * ActiveMango3JSService task on a new thread pool. Exceptions from the query or from submission
 * are printed, and the run still logs its elapsed milliseconds.
 */
package com.meltano.process.job;

import com.meltano.process.dao.ActiveMango3JSDao;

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
public class ActiveMango3JSJob {
	private static Logger log = Logger.getLogger(ActiveMango3JSJob.class);
	@Autowired
	private ActiveMango3JSDao dao;

	public void doProcess() throws Exception {
		log.info("开始查询参加过芒果3天活动");
		List<String> list = null;
		long stime = System.currentTimeMillis();
		try {
			list = dao.queryNeedSmsDeal();
			log.info("需要芒果3天活动===="+(list==null?0:list.size()));
			if (list != null && list.size() > 0) {
				CountDownLatch threadSignal = new CountDownLatch(list.size());
				// Because the work queue is unbounded, extra tasks wait in the queue and at most
				// the 8 core threads run; the pool does not grow toward its maximum of 15.
				ExecutorService executorService = new ThreadPoolExecutor(8,
						15, 10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
				for (String id : list) {					
					ActiveMango3JSService fakeidService = new ActiveMango3JSService(
							list.size(), threadSignal, id,dao);
					executorService.execute(fakeidService);
				}
				executorService.shutdown();
				try {
					// Waits at most one minute. Tasks still running after that keep going while
					// this method logs and returns.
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
