/*
 * Runs one kcService.doLocalData call on a worker thread, counts down the shared latch so a thread
 * waiting on it can tell this task is done, and logs the result with progress.
 */
package com.meltano.process.job;

import com.meltano.process.service.KcService;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class kcOrderService implements Runnable {

	private static Logger logger = Logger.getLogger("kcOrder");

	private int totalSize;
	private CountDownLatch threadSignal;
	private KcService kcService;
	private HashMap<String, String> data;

	public kcOrderService(int totalSize, CountDownLatch threadSignal,
			KcService kcService, HashMap<String, String> data) {
		super();
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.kcService = kcService;
		this.data = data;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		int result = kcService.doLocalData(data);
		this.threadSignal.countDown();
		// Progress is read from the latch after this task's countDown: with totalSize 10 and the
		// latch now at 7, it logs "[10/3]".
		logger.info("[" + data.get("ID") + "]:结果=" + result + "[" + totalSize
				+ "/" + (totalSize - this.threadSignal.getCount())
				+ "]," + "花费时间：" + (System.currentTimeMillis() - startime)
				+ "/ms");

	}

}
