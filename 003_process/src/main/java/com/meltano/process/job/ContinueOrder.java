/*
 * Fetches the records due for continued delivery and bills each one on a thread pool, giving every
 * record its own ContinueOrderService task. All tasks share one CountDownLatch sized to the batch,
 * which they count down to report progress in the log. The method blocks until the pool has
 * finished every task or a day has passed, so a run handles its whole batch before returning.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ContinueBean;
import com.meltano.process.dao.ContinueOrderDao;

import java.util.Iterator;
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
public class ContinueOrder {
	private static Logger log = Logger.getLogger(ContinueOrder.class);
	private static Logger logger = Logger.getLogger("continueOrder");
	
	@Autowired
	private ContinueOrderDao continueOrderDao;
	
	 public void doProcess() throws Exception {
			logger.info("========》续送活动计费开始");
	    // 查询需要续送的数据
			List<ContinueBean> list = continueOrderDao.queryNeedOrderDo();
          
		// On a null or empty list only the start line is logged and no pool is created.
		if (list != null && list.size() > 0) {        // 如果查询到数据
			logger.info("获取数据条数：" + list.size());
			final int totalSize = list.size();  // 总条数
			final CountDownLatch threadSignal = new CountDownLatch(totalSize);  // 计数器，每个任务完成后减一
        
			// With an unbounded queue the pool stays at 12 core threads; tasks beyond that wait in
			// the queue instead of adding threads up to 16.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10, TimeUnit.MINUTES,
					new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy()); // 多线程处理
			// 遍历，为每条数据提交ContinueOrderService任务
			Iterator it = list.iterator();
			while(it.hasNext()) {
				ContinueBean continueBean = (ContinueBean)it.next();
				ContinueOrderService continueService = new ContinueOrderService(totalSize, threadSignal,continueBean);
				executorService.execute(continueService);
			}
			// shutdown stops new submissions but lets queued tasks run; awaitTermination then
			// waits up to one day, and an interrupt only prints the trace.
			executorService.shutdown();
			try {
				executorService.awaitTermination(1, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
       }
    }
}
