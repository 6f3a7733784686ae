/*
 * Quartz job that, when the config flag flowContSend is "0", builds a FlowSendService with type
 * "4" and calls order; otherwise it only prints that it is skipping. It shares that flag with
 * FlowContSendFirstJob, which runs type "3".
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
public class FlowContSendSecondJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		FlowContSendSecondJob test = new FlowContSendSecondJob();
		test.execute(null);
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		String flowContSend = DictionryCacheDao.getInstance().getConfig("flowContSend");
		// Only the exact value "0" turns this on, so a missing key, which reads as null, skips the
		// send.
		if("0".equals(flowContSend)){
			System.out.println("FlowContSendSecondJob程序运行开始");
			FlowSendService orderPkg = new FlowSendService("4");
			orderPkg.order();
			System.out.println("FlowContSendSecondJob程序运行结束");
		}else{
			System.out.println("未启动续送标识，不执行赠送，type:4");
		}
	}
}
