/*
 * Runnable that handles one flow-gift row for FlowCommSendJob by calling FlowSendPort.orderPkg
 * with the row and the batch type. Whatever the outcome, its finally block counts down the shared
 * latch and logs the result code, the progress and the elapsed milliseconds. The result code is
 * only logged here, not stored.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.service.flowPort.FlowSendPort;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class FlowCommSendService implements Runnable{
	private static Logger logger = Logger.getLogger(FlowCommSendService.class);
	private int totalSize;
	private CountDownLatch threadSignal;
	private FlowBussinessHandle sendBean;
	private String type;
	public FlowCommSendService(int totalSize,CountDownLatch threadSignal,FlowBussinessHandle sendBean,String type){
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;
		this.sendBean = sendBean;
		this.type = type;
	}
	@Override
	public void run() {
		// Code 0 means orderPkg returned and 2 means it threw an Exception. Code 1 remains only if
		// an Error escapes, which the finally block still logs before it propagates.
		String result = "1";
		long startime = System.currentTimeMillis();
		try{
			logger.info("数据处理开始："+sendBean.getID()+", "+sendBean.getUserid()+", "+sendBean.getSpid()+", "+sendBean.getFlowstatus());
			FlowSendPort.orderPkg(sendBean,type);
			result = "0";
		}catch (Exception e) {
			result = "2";
			e.printStackTrace();
			logger.error("数据处理出现异常："+sendBean.getID()+", "+sendBean.getUserid()+", "+sendBean.getSpid()+", "+sendBean.getFlowprestatus()+ ", "+ e.getMessage());
		}finally{
			threadSignal.countDown();
			// Progress is shown as total/done, with done read after this countdown: 50 rows with
			// 47 left prints [50/3].
			logger.info("订购业务流量赠送[" + sendBean.getID() + sendBean.getUserid()+","+sendBean.getFlowprestatus() + "]:结果=" + result + "[" + totalSize +"/" + (totalSize-threadSignal.getCount()) + "]," + "花费时间：" + (System.currentTimeMillis() - startime) + "/ms");
		}
	}
}
