/*
 * Sweeps 50 hash partitions of pending member-matching records and fetches up to rows records from
 * each. rows is 800 unless the OrderPushfmrows dictionary entry parses as an integer. Each batch
 * is de-duplicated by user and SPID, marked "2", and handed one record at a time to
 * OrderPushService tasks on a new thread pool, which the job shuts down and waits on for up to 5
 * minutes. A failure in one partition is logged, and the sweep moves on after a 100 ms pause.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.OrderPushDao;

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
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class OrderPushJob {
	private static Logger logger = Logger.getLogger("OrderPush");

	@Autowired
	private OrderPushDao orderPushDao = new OrderPushDao();

	@Autowired
	private DictionaryDao dictionaryDao = new DictionaryDao();

	public void doProcess() throws Exception {
		logger.info(Thread.currentThread().getName() + "会员匹配数据定时任务开始");
		long beginTime = System.currentTimeMillis();
		//一次处理条数
		int rows = 800;
		String OrderPushfmrows = dictionaryDao.getValue("OrderPushfmrows");
		if (!StringUtils.isEmpty(OrderPushfmrows)) {
			try {
				rows = Integer.parseInt(OrderPushfmrows);
			} catch (Exception ex) {
				rows = 800;
			}
		}

		String partition = "T_HASH_P";
		// 循环遍历hash分区表，分区从 1 至 50；
		for (int i = 1; i <= 50; i++) {
			partition = "T_HASH_P";
			try {
				// Pads to two digits: i=7 gives T_HASH_P07 and i=12 gives T_HASH_P12.
				if (i < 10) {
					partition = partition + "0" + i;
				} else {
					partition = partition + i;
				}
				List<HashMap> list = orderPushDao.getOrderData(partition, rows);
				logger.info(partition + ",用户数：" + (list != null ? list.size() : "0"));

				if (list != null && list.size() > 0) {
					//去处理重复数据
					paraseData(list);
					logger.info(partition + ",去重复后用户数：" + list.size());
					//计数器
					final CountDownLatch threadSignal = new CountDownLatch(list.size());
					ExecutorService executorService = new ThreadPoolExecutor(10, 15, 10L, TimeUnit.MINUTES, 
							new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
					//循环设置状态为处理中
					for (HashMap hm : list) {
						// Every kept record is marked "2" before any task is submitted.
						orderPushDao.updatePush(hm.get("ID").toString(), "2", null);
					}

					for (HashMap hm : list) {
						OrderPushService task = new OrderPushService(list.size(), threadSignal, orderPushDao,
								dictionaryDao, hm);
						//执行
						executorService.execute(task);
					}
					logger.info("ok");
					//关闭线程池
					executorService.shutdown();
					try {
						//最多等待5分钟
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				logger.info(partition + "，执行出现异常，" + e.getMessage());
				e.printStackTrace();
			}
			// 休息100毫秒
			Thread.sleep(100);
		}
		logger.info(Thread.currentThread().getName() + "定时任务完成，耗时：" + (System.currentTimeMillis() - beginTime) / 1000 + " 秒");
	}

	// 用户重复则去重处理
	@SuppressWarnings("unchecked")
	private void paraseData(List<HashMap> dataList) {
		if (dataList == null || dataList.size() == 0) {
			return;
		}

		HashMap<String, Object> reData = new HashMap<String, Object>();
		String userid = "";
		String spid = "";
		HashMap dataMap = null;
		//去掉重复的用户手机号和SPID
		for (int i = 0; i < dataList.size(); i++) {
			dataMap = dataList.get(i);
			userid = dataMap.get("USERID").toString();
			spid = dataMap.get("SPID").toString();
			// The "\0" separator keeps pairs such as "12"+"3" and "1"+"23" apart; the first record
			// for each USERID/SPID pair is kept.
			if (reData.containsKey(userid + "\0" + spid)) {
				// Later duplicates are removed in place and are neither marked nor processed in
				// this run; i-- makes the loop re-examine the element that shifted into slot i.
				dataList.remove(i);
				i--;
			} else {
				reData.put(userid + "\0" + spid, dataMap);
			}
		}
	}

}
