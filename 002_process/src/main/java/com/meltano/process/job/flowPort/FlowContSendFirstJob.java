/*
 * Quartz job that, when the config flag flowContSend is "0", builds a FlowSendService with type
 * "3" and calls order; otherwise it only prints that it is skipping. FlowContSendSecondJob checks
 * the same flag for type "4".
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
public class FlowContSendFirstJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		FlowContSendFirstJob test = new FlowContSendFirstJob();
		test.execute(null);
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		String flowContSend = DictionryCacheDao.getInstance().getConfig("flowContSend");
		// Null or any value other than "0" skips the send; ContinueSendJob runs type "3" with no
		// flag check.
		if("0".equals(flowContSend)){
			System.out.println("FlowContSendFirstJob程序运行开始");
			FlowSendService orderPkg = new FlowSendService("3");
			orderPkg.order();
			System.out.println("FlowContSendFirstJob程序运行结束");
		}else{
			System.out.println("未启动续送标识，不执行赠送，type:3");
		}
	}
}
