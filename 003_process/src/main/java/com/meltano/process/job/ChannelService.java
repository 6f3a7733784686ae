/*
 * Runnable that processes one channel order: it fetches ChannelOrderService from the Spring
 * context, calls doLocalData, counts down the shared latch and logs the result with progress
 * against the batch size.
 */
package com.meltano.process.job;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.bean.ChannelOrderBean;
import com.meltano.process.service.ChannelOrderService;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class ChannelService implements Runnable {

	private static Logger logger = Logger.getLogger(ChannelService.class);
	private int totalSize;
	private CountDownLatch threadSignal;
	private ChannelOrderBean channelOrderBean;

	public ChannelService(final int totalSize, final CountDownLatch threadSignal,
			final ChannelOrderBean channelOrderBean) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.channelOrderBean = channelOrderBean;
	}

	@Override
	public void run() {
		long startime = System.currentTimeMillis();
		final ChannelOrderService channelOrderService = (ChannelOrderService) SpringContextUtil
				.getBean(ChannelOrderService.class);
		int result = channelOrderService.doLocalData(channelOrderBean);
		// Reached only when doLocalData returns normally; an exception skips both the count-down
		// and the log line. Progress is total minus remaining count, so 10 total with 7 left
		// prints [10/3].
		threadSignal.countDown();// 线程结束计数器减一
		logger.info("[" + channelOrderBean.getId() + "]:结果=" + result + "[" + totalSize + "/"
				+ (totalSize - threadSignal.getCount()) + "],花费时间：" + (System.currentTimeMillis() - startime) + "/ms");

	}
}
