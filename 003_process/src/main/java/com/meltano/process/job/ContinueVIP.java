/*
 * Batch entry that loads the members due for continuation and runs one ContinueService per member
 * on a new thread pool. It then blocks until every task has finished or a day has passed.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ContinueBean;
import com.meltano.process.dao.ContinueOrderDao;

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
 * 会员续送
 * 
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ContinueVIP {

	private static Logger log = Logger.getLogger(ContinueVIP.class);

	@Autowired
	private ContinueOrderDao continueOrderDao;

	public void doProcess() throws Exception {
		log.info("========》续送VIP\t开始");

		// 获取需要续送的会员
		List<ContinueBean> list = this.continueOrderDao.queryNeedVipDo();
		if (list != null && list.size() > 0) {
			log.info("========》续送VIP 数据条数：" + list.size());
			final CountDownLatch threadSignal = new CountDownLatch(list.size());
			// With an unbounded queue the pool does not grow past its 40 core threads; extra tasks
			// wait in the queue.
			ExecutorService executorService = new ThreadPoolExecutor(40, 50,
					10L, TimeUnit.MINUTES,
					new LinkedBlockingQueue<Runnable>(),
					new ThreadPoolExecutor.CallerRunsPolicy());
			for (ContinueBean continueBean : list) {
				// Each task receives the batch size and the shared latch so it can log its own
				// progress.
				Runnable worker = new ContinueService(list.size(), threadSignal, continueBean);
				executorService.execute(worker);
			}

			// 关闭线程池，不再接收新任务
			executorService.shutdown();

			try {
				// 等待子线程结束，再继续执行下面的代码
				executorService.awaitTermination(1, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
