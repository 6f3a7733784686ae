/*
 * A scheduled job that loads pending intensive-platform notification rows, drops duplicates and
 * runs them in parallel. It marks every remaining row as status 2 (processing) and hands each to a
 * `JiYueOrderService` task on a thread pool. It then blocks until the pool terminates. Last, it
 * resets rows left in status 2 for too long back to pending, so each run also recovers rows from
 * earlier, interrupted runs.
 */
package com.meltano.process.job;

import com.meltano.process.dao.JiYueOrderDao;
import com.meltano.process.service.JiYueService;

import java.util.ArrayList;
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

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class JiYueOrderJob {

	private static Logger logger = Logger.getLogger("JiYueOrder");

	@Autowired
	private JiYueOrderDao jiYueOrderDao;

	@Autowired
	private JiYueService jiYueService;

	public void doProcess() throws Exception {

		logger.info("开始处理集约平台反向通知job");

		try {

			List<HashMap> dataList = jiYueOrderDao.queryList();
			logger.info("获取数据条数" + dataList.size());
			if (dataList != null && dataList.size() > 0) {

				// Rows dropped as duplicates are neither marked nor processed in this run. Their
				// status stays unchanged.
				dataList = paraseData(dataList);

				logger.info("去重复后用户数：" + dataList.size());
				// 线程计数器
				CountDownLatch threadSignal = new CountDownLatch(dataList.size());

				/**
				 * 核心线程数10，最大线程数20，等待队列为LinkedBlockingQueue，拒绝时由调用线程处理
				 */
				ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES,
						new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

				// All rows are marked as processing before any task starts. This way a row still
				// queued is already in status 2 if the job stops early, and the reset step can
				// later return it to pending.
				for (HashMap<String, String> data : dataList) {
					jiYueOrderDao.updataQueryList(data.get("ID"), "2");
				}

				for (HashMap<String, String> data : dataList) {
					JiYueOrderService task = new JiYueOrderService(dataList.size(), threadSignal,
							jiYueService, data);
					executorService.execute(task);
				}

				executorService.shutdown();

				try {
					// Waits in 5 minute steps until every task has finished, so the reset step
					// below finds no row of this run still being processed.
					while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
						logger.info("订购线程仍在执行，继续等待");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The reset runs on every invocation, including when no rows were loaded.
			Thread.sleep(100);
			// 将处理中且超时的异常数据重置为待处理
			int updatalongdata = jiYueOrderDao.updatalongdata();
			if (updatalongdata > 0) {
				logger.info("更新状态为2处理中且执行时间超过2分钟的数据为待处理的异常数据条数【" + updatalongdata + "】");
			}

		} catch (Exception e) {
			e.printStackTrace();
			logger.info("集约平台反向通知job执行出现异常，" + e.getMessage());
		}

		logger.info("结束集约平台反向通知job");
	}

	/**
	 * Keeps the first row for each USERMOB+PRODUCTID pair, preserving input order, and logs
	 * later ones. The two are joined with a NUL character, so "1380" + "0P1" and "13800" + "P1"
	 * stay apart. Both fields must be non-null.
	 */
	private List<HashMap> paraseData(List<HashMap> dataList) {

		List<HashMap> reDataList = new ArrayList<HashMap>();
		// Only the keys matter here; the stored row value is never read back.
		HashMap<Object, Object> tmpMap = new HashMap<Object, Object>();
		for (HashMap dataMap : dataList) {
			if (tmpMap.containsKey(dataMap.get("USERMOB").toString() + "\0" + dataMap.get("PRODUCTID").toString())) {
				logger.info("重复数据，" + dataMap);
				continue;
			}
			tmpMap.put(dataMap.get("USERMOB").toString() + "\0" + dataMap.get("PRODUCTID").toString(), dataMap);
			reDataList.add(dataMap);
		}

		return reDataList;
	}
}
