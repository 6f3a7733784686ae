/*
 * Pulls up to 500 messages from the "ordersendvip" queue per run and processes each one on a
 * thread pool. It acts only when the dictionary value "recivemq" is "0". Each body carries a
 * "data" entry holding the order as JSON text and a "mqname" entry naming the queue it came from.
 * Both are handed to a ReciveSendVipService task along with the dictionary, CP and send-VIP DAOs
 * and one shared CountDownLatch. After all tasks are submitted, the pool is shut down and the
 * method waits up to five minutes, then logs the elapsed time.
 */
package com.meltano.process.job;

import com.meltano.process.bean.OrderBean;
import com.meltano.process.dao.CPDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderSendVipDao;
import com.meltano.process.util.JsonUtil;
import com.meltano.video.queue.MessageService;
import com.meltano.video.queue.bean.MessagePipe;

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
public class ReciveSendVipMQJob  {
	private Logger logger = Logger.getLogger(ReciveSendVipMQJob.class);
	@Autowired
	private MessageService messageService;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private OrderSendVipDao orderSendVipDao;
	@Autowired
	private CPDao cpDao;

	/**
	 * 处理接收队列消息
	 */
	public void doProcess() throws Exception {
		String mqname = "ordersendvip";
		logger.info(new StringBuilder("接收").append(mqname).append("订购队列JOB启动").toString());
		// Any value other than "0" skips receiving and only logs.
		if(dictionaryDao.getValue("recivemq").equals("0")) {
			long beginTime = System.currentTimeMillis();
			List<MessagePipe> list = messageService.reciveBatchMessage("ordersendvip", 500);
			logger.info(new StringBuilder("接收").append(mqname).append("订购队列花费时间：")
					.append((System.currentTimeMillis() - beginTime))
					.append("，获取数据条数：").append((list == null ? "0" : list.size())).toString());
			if (list != null && list.size() > 0) {
				// Counted in messages and shared by every task; this method waits on the pool, not
				// on the latch.
				CountDownLatch threadSignal = new CountDownLatch(list.size());
				// With the unbounded queue, at most the 15 core threads run.
				ExecutorService executorService = new ThreadPoolExecutor(15, 20,
						10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
				for (MessagePipe messagePipe : list) {
					OrderBean orderBean = null;
					// Stays empty unless the bean parses and the "mqname" entry is present.
					String srcmqname = "";
					try {
						// A body missing "data" or "mqname" fails inside this try, so only that
						// message is skipped and logged.
						orderBean = transBean(messagePipe.getBody().get("data").toString());
						srcmqname =  messagePipe.getBody().get("mqname").toString();
						ReciveSendVipService service = new ReciveSendVipService(orderBean, dictionaryDao,cpDao, orderSendVipDao,threadSignal,srcmqname);

						executorService.execute(service);
					} catch (Exception e) {
						e.printStackTrace();
						logger.error(new StringBuilder("ReciveSendVipMQJob执行出错：")
								.append((orderBean == null ? "解析失败" : orderBean.getUserid())).append("=>")
								.append(e).toString());
					}
				}
				executorService.shutdown();
				try {
					// After five minutes the method moves on; tasks still queued keep running in
					// the pool.
					executorService.awaitTermination(5, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Whole seconds covering both receiving and waiting; 7900 ms logs 7.
			logger.info(new StringBuilder(Thread.currentThread().getName()).append("，").append(mqname)
					.append("定时任务完成，耗时：").append((System.currentTimeMillis() - beginTime) / 1000).append(" 秒").toString());
		}else{
			logger.info("停止接收队列消息");
		}
	}

	/**
	 * Parses JSON text directly, since the order arrives here as a string rather than a map.
	 */
	private OrderBean transBean(String jsonStr) {
		return (OrderBean) JsonUtil.jsonToBean(jsonStr, OrderBean.class);
	}
}
