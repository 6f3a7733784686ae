/*
 * Runs one fake-id query for a single UserFakeidBean on a worker thread and counts down a shared
 * CountDownLatch when the query ends, so a coordinating thread can await all workers. The service
 * is looked up from the Spring context inside run, and a progress line is logged after the query.
 */
package com.meltano.process.job;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.bean.UserFakeidBean;
import com.meltano.process.service.UserFakeidQueryService;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class FakeidQueryService implements Runnable {
	private static Logger logger = Logger.getLogger(ChannelService.class);
	
	private  int totalSize;
	private  CountDownLatch threadSignal;
	private  UserFakeidBean bo;
	
	public FakeidQueryService(int totalSize, CountDownLatch threadSignal , UserFakeidBean bo) {
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.bo=bo;
	}
	@Override
	public  void run() {
		long startime=System.currentTimeMillis();
		UserFakeidQueryService service = (UserFakeidQueryService) SpringContextUtil.getBean(UserFakeidQueryService.class);
		String result = null;
		try {
			result = service.queryFakeid(bo);
		} finally {
			// The latch is counted down whether queryFakeid returns or throws.
			threadSignal.countDown();
		}
		// Progress shows totalSize against the done count: totalSize 10 with 7 left prints 10/3.
		// Other threads may count down in the meantime, and this line is never reached if
		// queryFakeid throws.
		logger.info(new StringBuilder("[").append(bo.getUserid()).append(",").append(bo.getOrderid()).append("]:结果=").append(result).append("[").append(totalSize).append("/").append(totalSize-threadSignal.getCount()).append("]").append(",花费时间：").append(System.currentTimeMillis()-startime).append("/ms").toString());
		
	}



}
