/*
 * Quartz job that runs FlowBuSendService with type "1" when the config key "flowBuSend" is "0",
 * and otherwise only prints that it is skipping. That key is separate from "flowBusiSend", which
 * the other send jobs check.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.dao.DictionryCacheDao;
import com.meltano.process.service.flowPort.FlowBuSendService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FlowBuSendJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		FlowBuSendJob test = new FlowBuSendJob();
		test.execute(null);
	}
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		String flowBuSend = DictionryCacheDao.getInstance().getConfig("flowBuSend");
		// Only the exact value "0" turns the send on; null or any other value goes to the else
		// branch.
		if("0".equals(flowBuSend)){
			System.out.println("FlowBuSendJob程序运行开始");
			FlowBuSendService orderPkg = new FlowBuSendService("1");
			orderPkg.order();
			System.out.println("FlowBuSendJob程序运行结束");
		}else{
			System.out.println("FlowBuSendJob未启动赠送标识，不执行赠送，type:1");
		}
	}
}
