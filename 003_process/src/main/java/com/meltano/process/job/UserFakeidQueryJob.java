/*
 * Each run loads the beans returned by userFakeidDao.queryNeedQuery and submits one
 * FakeidQueryService per bean to a new thread pool. Every task shares a CountDownLatch sized to
 * the list and is given the list size. The latch is not awaited here. Instead the main thread
 * shuts the pool down, waits at most one minute and logs the elapsed milliseconds. All exceptions
 * are printed rather than rethrown.
 */
package com.meltano.process.job;

import com.meltano.process.bean.UserFakeidBean;
import com.meltano.process.dao.UserFakeidDao;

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
public class UserFakeidQueryJob {
	private static Logger log = Logger.getLogger(UserFakeidQueryJob.class);

	@Autowired
	private UserFakeidDao userFakeidDao;
	
	
    public void doProcess() throws Exception {
    	log.info("电商伪码查询开始【======");
    	List<UserFakeidBean> list = null;
		long stime = System.currentTimeMillis();
		try {

			list = userFakeidDao.queryNeedQuery();
			log.info("需要查询电商伪码===="+(list==null?0:list.size()));
			
			if(list != null && list.size() >0){
				CountDownLatch threadSignal = new CountDownLatch(list.size());
				// With an unbounded LinkedBlockingQueue the queue never fills, so the pool never
				// grows past its 8 core threads. The maximum of 15 and the ten-minute idle timeout
				// therefore have no effect. CallerRunsPolicy would apply only if a task were
				// rejected.
				ExecutorService executorService = new ThreadPoolExecutor(8, 15,
							10, TimeUnit.MINUTES,
							new LinkedBlockingQueue<Runnable>(),
							new ThreadPoolExecutor.CallerRunsPolicy());
				
				for (UserFakeidBean bean : list) {
					FakeidQueryService fakeidService = new FakeidQueryService(list.size(), threadSignal, bean);
					executorService.execute(fakeidService);
				}
				
				// shutdown stops new submissions but lets already-queued tasks run to completion.
				executorService.shutdown();
				//主线程在有些线程不结束的情况下，可假装已经结束
				try {
					// The wait is capped at one minute. Tasks still running after that keep going
					// after doProcess returns, and the return value of awaitTermination is not
					// checked.
					executorService.awaitTermination(1L, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.info("电商伪码查询结束===="+(System.currentTimeMillis()-stime));
    }
    

}
