/*
 * Loads pending channel order records, keeps one record per user id, and hands each one to a
 * ChannelService task on a new thread pool. doProcess builds a latch sized to the deduplicated
 * list, and every task counts it down. It then shuts the pool down, waits up to one minute and
 * logs the elapsed time. Errors from the query or from scheduling are printed and swallowed, so
 * the time is still logged.
 */
package com.meltano.process.job;

import com.meltano.process.bean.ChannelOrderBean;
import com.meltano.process.dao.ChannelOrderDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
 * 渠道订购任务
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ChannelOrderJob {

	private static Logger log = Logger.getLogger(ChannelOrderJob.class);

	/**
	 * Injected by Spring; supplies the pending orders read at the start of each run.
	 */
	@Autowired
	private ChannelOrderDao channelOrderDao;

	public void doProcess() throws Exception {
		log.info("渠道订购开始【======");
		List<ChannelOrderBean> list = null;
		long stime = System.currentTimeMillis();
		try {
			list = channelOrderDao.queryNeedDo();
			log.info("需要订购的数目====" + (list == null ? 0 : list.size()));
			if (list != null && list.size() > 0) {
				// Deduplication happens before the latch is sized, so its count matches the number
				// of tasks submitted.
				List<ChannelOrderBean> newlist = getNotRepeatData(list);
				// 创建一个任务计数器
				final CountDownLatch threadSignal = new CountDownLatch(newlist.size());
				// 初始化一个线程池
				ExecutorService executorService = new ThreadPoolExecutor(8, 15, 10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

				// The work queue is unbounded, so the pool never grows past its 8 core threads,
				// and CallerRunsPolicy applies only to submissions rejected after shutdown.
				for (ChannelOrderBean channelOrderBean : newlist) {
					ChannelService channelService = new ChannelService(newlist.size(), threadSignal, channelOrderBean);
					executorService.execute(channelService);
				}
				executorService.shutdown();
				try {
					// Tasks still running after the minute keep going, because shutdown stops new
					// submissions but does not interrupt work in progress; the method logs and
					// returns either way.
					executorService.awaitTermination(1, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.info("渠道订购结束====" + (System.currentTimeMillis() - stime));

	}

	/**
	 * 去除重复的记录，同一用户只保留列表中最先出现的一条
	 */
	public List<ChannelOrderBean> getNotRepeatData(List<ChannelOrderBean> oldnewChannelOrderBean) {
		List<ChannelOrderBean> newChannelOrderBean = new ArrayList<ChannelOrderBean>();
		Map<String, ChannelOrderBean> map = new HashMap<String, ChannelOrderBean>();
		// Walking backwards lets earlier entries overwrite later ones: for users u1, u2, u1 the
		// map ends with the first u1 record and the u2 record. The output follows HashMap
		// iteration order, not list order.
		for (int i = oldnewChannelOrderBean.size() - 1; i >= 0; i--) {
			map.put(oldnewChannelOrderBean.get(i).getUserid(), oldnewChannelOrderBean.get(i));
		}
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			newChannelOrderBean.add(map.get(key));
		}
		log.info("渠道反向通知:old=" + oldnewChannelOrderBean.size() + "  new:" + newChannelOrderBean.size());
		return newChannelOrderBean;
	}

}
