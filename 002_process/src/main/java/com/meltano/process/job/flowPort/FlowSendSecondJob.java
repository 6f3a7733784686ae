/*
 * Quartz job that, when the config flag flowBusiSend is "0", builds a FlowSendService with type
 * "2" and calls order; otherwise it only prints that it is skipping. It shares that flag with
 * FlowSendFirstJob, which runs type "1".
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
public class FlowSendSecondJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		FlowSendSecondJob test = new FlowSendSecondJob();
		test.execute(null);
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		String flowBusiSend = DictionryCacheDao.getInstance().getConfig("flowBusiSend");
		// Prints the flag value read from the cache, twice, before the check.
		System.out.println(flowBusiSend+">>"+flowBusiSend);
		if("0".equals(flowBusiSend)){
			System.out.println("FlowSendSecondJob程序运行开始");
			FlowSendService orderPkg = new FlowSendService("2");
			orderPkg.order();
			System.out.println("FlowSendSecondJob程序运行结束");
		}else{
			System.out.println("未启动赠送标识，不执行赠送，type:2");
		}
	}
}
