/*
 * Handles one deduplicated VAC order on a pool thread by fetching NewVacOrderService from the
 * Spring context and calling handle. It counts down the batch's shared latch and logs the result
 * with progress.
 */
package com.meltano.process.job;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.bean.VacOrderBean;
import com.meltano.process.service.NewVacOrderService;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class VacService implements Runnable {

	private static Logger logger = Logger.getLogger(VacService.class);

	private int totalSize;

	private CountDownLatch threadSignal;

	private VacOrderBean vacOrderBean;

	public VacService(int totalSize, CountDownLatch threadSignal, VacOrderBean vacOrderBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.vacOrderBean = vacOrderBean;
	}

	@Override
	public void run() {

		long startime = System.currentTimeMillis();

		int result;
		try {
			NewVacOrderService vacOrderService = (NewVacOrderService) SpringContextUtil
					.getBean(NewVacOrderService.class);
			result = vacOrderService.handle(this.vacOrderBean);
		} finally {
			// The countDown sits in finally, so the latch drops even when handle throws. In that
			// case the exception propagates and the log line is skipped.
			threadSignal.countDown();
		}
		// Progress is totalSize minus the remaining count. For example, with 10 orders and 7 still
		// counted, it shows [10/3]. Other threads count down concurrently, so the figure is only
		// approximate.
		logger.info(
				"[" + vacOrderBean.getUserid() + "]:结果=" + result + "[" + totalSize + "/" + (totalSize - threadSignal.getCount()) + "]"+",花费时间："+(System.currentTimeMillis()-startime)
						+"/ms");

	}
}
