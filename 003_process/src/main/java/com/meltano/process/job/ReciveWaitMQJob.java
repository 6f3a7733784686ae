/*
 * Loads the pending orders from orderSendVipDao with the argument "0". It keeps one order per
 * userid and spid pair, then runs one ReciveMQService task per kept order on a thread pool created
 * for this run. Every task gets the same latch, queue name "busshandlewait" and set of injected
 * DAOs and services. The job then waits up to five minutes for the pool to drain before logging
 * the total time.
 */
package com.meltano.process.job;

import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.ActivityConfigDao;
import com.meltano.process.dao.BlackWhiteDao;
import com.meltano.process.dao.CPDao;
import com.meltano.process.dao.CallerAreacodeDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderSendVipDao;
import com.meltano.process.dao.SPDao;
import com.meltano.process.service.ActivityHandleService;
import com.meltano.process.service.AqiyMonthOrderService;
import com.meltano.process.service.AqiyOrderService;
import com.meltano.process.service.BestvOrderService;
import com.meltano.process.service.CctvOrderService;
import com.meltano.process.service.ComOrderService;
import com.meltano.process.service.FhGoodsHandleService;
import com.meltano.process.service.YoutuOrderService;
import com.meltano.video.queue.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ReciveWaitMQJob {
	private Logger logger = Logger.getLogger(ReciveWaitMQJob.class);
	@Autowired
	private MessageService messageService;
	@Autowired
	private ActivityConfigDao activityConfigDao;
	@Autowired
	private BlackWhiteDao blackWhiteDao;
	@Autowired
	private CallerAreacodeDao callerAreacodeDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private ComOrderService comOrderService;
	@Autowired
	private BestvOrderService bestvOrderService;
	@Autowired
	private CctvOrderService cctvOrderService;
	@Autowired
	private AqiyOrderService aqiyOrderService;
	@Autowired
	private AqiyMonthOrderService aqiyMonthOrderService;
	@Autowired
	private ActivityHandleService activityHandleService;
	@Autowired
	private FhGoodsHandleService fhGoodsHandleService;
	@Autowired
	private YoutuOrderService youtuOrderService;
	@Autowired
	private OrderSendVipDao orderSendVipDao;
	@Autowired
	private SPDao spDao;
	@Autowired
	private CPDao cpDao;
	
	public void doProcess() throws Exception{
		// The queue name appears only in log text here; it is also handed to every task.
		String mqname = "busshandlewait";
		logger.info(new StringBuilder("接收").append(mqname).append("订购队列JOB启动").toString());
		long beginTime = System.currentTimeMillis();		
		List<OrderBean> list = null;
		
		// A null result is handled like an empty batch: it is logged as 0 rows and no pool is
		// created.
		list = orderSendVipDao.getBusshandleWaitData("0");
		logger.info(new StringBuilder("接收").append(mqname).append("订购队列花费时间：").append(System.currentTimeMillis() - beginTime)
				.append("，获取数据条数：").append(list == null ? "0" : list.size()).toString());
		// 执行线程
		if (list != null && list.size() > 0) {
			list = this.getNotRepeatData(list);//去重
			// The key is userid and spid joined by a NUL character, and only the first order per key is
			// kept. The latch is therefore sized to the deduplicated count, one per task.
			CountDownLatch threadSignal = new CountDownLatch(list.size());
			// The work queue is unbounded, so the pool never grows past its 25 core threads. Extra
			// tasks wait in the queue instead of being rejected, and CallerRunsPolicy does not
			// come into play while the pool is open.
			ExecutorService executorService = new ThreadPoolExecutor(25, 30, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
					new ThreadPoolExecutor.CallerRunsPolicy());
			for (OrderBean orderBean : list) {
				try {
					// Each task owns one order. The DAOs, services, latch and queue name are
					// shared by all tasks in this run.
					ReciveMQService service = new ReciveMQService(orderBean, blackWhiteDao, callerAreacodeDao, activityConfigDao,
							orderSendVipDao, spDao, cpDao, dictionaryDao, fhGoodsHandleService, comOrderService,
							bestvOrderService, cctvOrderService, aqiyOrderService, aqiyMonthOrderService,
							activityHandleService, youtuOrderService, threadSignal, mqname, messageService);
					executorService.execute(service);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(new StringBuilder("执行出错：").append(orderBean == null ? "解析失败" : orderBean.getUserid()).append("=>").append(e).toString());
				}
			}
			// shutdown stops new submissions but still runs the tasks already queued.
			executorService.shutdown();
			try {
				// This returns after at most five minutes even if tasks are still running. An
				// interrupt is only printed, and the completion log below runs either way.
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Integer division reports whole seconds, so 4999 ms is logged as 4.
		logger.info(new StringBuilder(Thread.currentThread().getName()).append("，").append(mqname)
				.append("定时任务完成，耗时：").append((System.currentTimeMillis() - beginTime) / 1000).append(" 秒").toString());
		
	}

	/**
	 * Keeps list order and the first bean for each userid+spid. For example, userid 100 with spid
	 * 7 gives the key "100", a NUL character, then "7". A null userid becomes the text "null" in the key.
	 */
	private List<OrderBean> getNotRepeatData(List<OrderBean> list) {
		// newList keeps the input order, while the map only serves to look up keys already seen.
		List<OrderBean> newList = new ArrayList<>();
		Map<String, OrderBean> map = new HashMap<String, OrderBean>();
		for(OrderBean bean:list){
			if(!map.containsKey(new StringBuilder(String.valueOf(bean.getUserid())).append('\0').append(bean.getSpid()).toString())){
				map.put(new StringBuilder(String.valueOf(bean.getUserid())).append('\0').append(bean.getSpid()).toString(), bean);
				newList.add(bean);
			}
		}
		// The log shows how many orders the dedup removed; for example, old=10 new:8 means two
		// orders repeated an earlier userid and spid.
		logger.info(new StringBuilder("old=").append(list.size()).append("  new:").append(newList.size()).toString());
		return newList;
	}

}
