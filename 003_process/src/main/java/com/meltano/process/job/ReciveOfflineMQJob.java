/*
 * Pulls up to 500 messages from the "orderoffline" queue per run and processes each one on a
 * thread pool. doProcess acts only when the dictionary value "recivemq" is "0". Each message body
 * map goes through a JSON round trip into an OrderBean. The bean is wrapped with the injected DAOs
 * and services into a ReciveMQService task, and every task shares one CountDownLatch. After all
 * tasks are submitted, the pool is shut down and the method waits up to five minutes before
 * logging the elapsed time.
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
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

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
public class ReciveOfflineMQJob  {
	private Logger logger = Logger.getLogger(ReciveOfflineMQJob.class);
	/**
	 * These collaborators are not used here directly; each one is handed to every ReciveMQService
	 * task.
	 */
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
	/**
	 * 接收离线消息队列信息
	 */
	public void doProcess() throws Exception {
		String mqname = "orderoffline";
		logger.info(new StringBuilder("接收").append(mqname).append("订购队列JOB启动").toString());
		// Any value other than "0" skips receiving entirely and only logs.
		if(dictionaryDao.getValue("recivemq").equals("0")) {
			long beginTime = System.currentTimeMillis();
			// At most 500 messages per run; the literal matches mqname, which is also passed to
			// each task.
			List<MessagePipe> list = messageService.reciveBatchMessage("orderoffline", 500);
			logger.info(new StringBuilder("接收").append(mqname).append("订购队列花费时间：")
					.append((System.currentTimeMillis() - beginTime))
					.append("，获取数据条数：").append((list == null ? "0" : list.size())).toString());
			if (list != null && list.size() > 0) {
				// The latch is sized to the number of messages received and passed to the tasks;
				// this method waits on pool termination, not on the latch.
				CountDownLatch threadSignal = new CountDownLatch(list.size());
				// With the unbounded queue, at most the 20 core threads run; later tasks queue
				// behind them.
				ExecutorService executorService = new ThreadPoolExecutor(20, 30,
						10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
				for (MessagePipe messagePipe : list) {
					OrderBean orderBean = null;
					// A failure in conversion or task creation is logged and skips only this
					// message; "解析失败" in the log means the bean was never built.
					try {
						orderBean = transBean(messagePipe.getBody());
						ReciveMQService service = new ReciveMQService(orderBean, blackWhiteDao, callerAreacodeDao, activityConfigDao,
								orderSendVipDao,spDao,cpDao,dictionaryDao,fhGoodsHandleService, comOrderService, bestvOrderService, cctvOrderService,
								aqiyOrderService, aqiyMonthOrderService,activityHandleService,youtuOrderService,threadSignal,mqname,messageService);
						executorService.execute(service);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(new StringBuilder("执行出错：")
								.append((orderBean == null ? "解析失败" : orderBean.toString())).append("=>")
								.append(e).toString());
					}
				}
				executorService.shutdown();
				try {
					// If tasks are still running after five minutes, the method logs and returns
					// anyway; the pool keeps draining them.
					executorService.awaitTermination(5, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so code higher in the call stack can still see
					// it.
					Thread.currentThread().interrupt();
				}
			}
			// The elapsed time covers both receiving and waiting, divided down to whole seconds,
			// so 7900 ms logs 7.
			logger.info(new StringBuilder(Thread.currentThread().getName()).append("，").append(mqname)
					.append("定时任务完成，耗时：").append((System.currentTimeMillis() - beginTime) / 1000).append(" 秒").toString());
		}else{
			logger.info("停止接收队列消息");
		}
	}

	/**
	 * Serialises the map to JSON and parses it back, so the map keys must match OrderBean's JSON
	 * property names.
	 */
	private OrderBean transBean(Map<String, Object> body) {
		String jsonStr = JsonUtil.objectToJson(body);
		return JsonUtil.jsonToBean(jsonStr, OrderBean.class);
	}
}
