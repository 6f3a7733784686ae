/*
 * Processes pending VIP SMS rows in 50 hash partitions, named T_HASH_P01 to T_HASH_P50, one
 * partition at a time. For each partition it asks the DAO for rows, passing a batch size and the
 * current month in yyyyMM form. It marks every fetched row as executing, then runs each row as a
 * VipSmsSpidSendService task on a fresh pool. The job waits up to five minutes per partition and
 * pauses 100 ms before the next one.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.VipSmsSpidSendDao;
import com.meltano.process.util.WriteLogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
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
public class VipSmsSpidSendJob {

	private static Logger logger = Logger.getLogger("vipSmsSpidSend");

	@Autowired
	private VipSmsSpidSendDao vipSmsSpidSendDao;

	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {

		WriteLogUtil.writeLong("VipSmsSpidSendJob定时任务开始", logger, "VipSmsSpidSendJob");

		int count = 0;
		long beginTime = System.currentTimeMillis();
		String currmonth = new SimpleDateFormat("yyyyMM").format(new Date());
		int rows = 800;
		String confrows = dictionaryDao.getValue("vipSmsSpidSendrows");
		// The batch size comes from the dictionary key "vipSmsSpidSendrows". An empty or
		// non-numeric value falls back to 800, so "200" gives 200 and "abc" gives 800.
		if (!StringUtils.isEmpty(confrows)) {
			try {
				rows = Integer.parseInt(confrows);
			} catch (Exception e) {
				rows = 800;
			}
		}
		String partition = "T_HASH_P";
		for (int i = 1; i <= 50; i++) {
			count = 0;
			partition = "T_HASH_P";
			try {
				// Partition numbers are padded to two digits: i=7 gives T_HASH_P07 and i=12 gives
				// T_HASH_P12.
				if (i < 10) {
					partition += "0" + i;
				} else {
					partition += i;
				}
				List<HashMap> dataList = vipSmsSpidSendDao.getDataByPart(partition, rows, currmonth);
				count = dataList != null ? dataList.size() : 0;
				logger.info(partition + ",用户数：" + (dataList != null ? dataList.size() : "0"));
				if (dataList != null && dataList.size() > 0) {

					final CountDownLatch threadSignal = new CountDownLatch(dataList.size());

					ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10L, TimeUnit.MINUTES,
							new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

					// 先更新状态
					for (HashMap hm : dataList) {
						// Every row is marked executing before any task is submitted. If a row
						// lacks an ID, the resulting exception skips the rest of this partition
						// and no tasks start.
						vipSmsSpidSendDao.updExecing(hm.get("ID").toString());
					}

					for (HashMap hm : dataList) {
						VipSmsSpidSendService task = new VipSmsSpidSendService(dataList.size(), threadSignal,
								hm, currmonth, vipSmsSpidSendDao, dictionaryDao);
						executorService.execute(task);
					}

					executorService.shutdown();

					try {
						// If the five minutes pass, the loop moves on while leftover tasks keep
						// running alongside the next partition's pool.
						executorService.awaitTermination(5, TimeUnit.MINUTES);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				logger.info(partition + "，执行出现异常，" + e.getMessage());
				e.printStackTrace();
			}
			// The sleep is outside the try, so an interrupt here ends doProcess with an exception.
			Thread.sleep(100);
		}
		WriteLogUtil.writeLong(
				"VipSmsSpidSendJob定时任务完成，耗时：" + ((System.currentTimeMillis() - beginTime) / 1000) + " 秒", logger,
				"VipSmsSpidSendJob");
	}

	public static void main(String[] args) {
		VipSmsSpidSendJob job = new VipSmsSpidSendJob();
		try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
