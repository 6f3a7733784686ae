/*
 * Runs one notification row through `JiYueService.doLocalData` on a pool thread, then counts down
 * the shared latch. It logs the row ID, the result, the progress and the elapsed milliseconds.
 */
package com.meltano.process.job;

import com.meltano.process.service.JiYueService;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class JiYueOrderService implements Runnable {

	private static Logger logger = Logger.getLogger("JiYueOrder");

	private int totalSize;
	private CountDownLatch threadSignal;
	private JiYueService jiYueService;
	private HashMap<String, String> data;

	public JiYueOrderService(int totalSize, CountDownLatch threadSignal, JiYueService jiYueService,
			HashMap<String, String> data) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.jiYueService = jiYueService;
		this.data = data;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		int result = jiYueService.doLocalData(data);
		// If `doLocalData` throws, this count-down and the log line are skipped.
		this.threadSignal.countDown();
		// Progress prints total first, then the number done. For example, a total of 50 with 47
		// left on the latch gives "[50/3]". Other threads count down too, so the figure can
		// include their tasks.
		logger.info("[" + data .get("ID") + "]:结果=" + result + "[" + totalSize + "/" + (totalSize - threadSignal.getCount()) + "],"
				+ "花费时间：" + (System.currentTimeMillis() - startime) + "/ms");
	}

}
