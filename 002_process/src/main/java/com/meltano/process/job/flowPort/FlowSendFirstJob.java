/*
 * Quartz job that, when the config flag flowBusiSend is "0", builds a FlowSendService with type
 * "1" and calls order; otherwise it only prints that it is skipping. The same flag gates
 * FlowSendSecondJob and the order batch in FlowCommSendJob.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.dao.DictionryCacheDao;
import com.meltano.process.service.flowPort.FlowSendService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FlowSendFirstJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		FlowSendFirstJob test = new FlowSendFirstJob();
		test.execute(null);
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		String flowBusiSend = DictionryCacheDao.getInstance().getConfig("flowBusiSend");
		// Only the exact value "0" turns the send on; null or any other value goes to the else
		// branch.
		if("0".equals(flowBusiSend)){
			System.out.println("FlowSendFirstJob程序运行开始");
			FlowSendService orderPkg = new FlowSendService("1");
			orderPkg.order();
			System.out.println("FlowSendFirstJob程序运行结束");
		}else{
			System.out.println("未启动赠送标识，不执行赠送，type:1");
		}
	}
}
