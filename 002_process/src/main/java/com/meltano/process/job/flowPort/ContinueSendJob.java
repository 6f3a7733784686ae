/*
 * Quartz job that builds a FlowSendService with type "3" and calls order each time it fires, with
 * no config flag check. main runs it once with a null context, which execute never reads.
 */
package com.meltano.process.job.flowPort;

import com.meltano.process.service.flowPort.FlowSendService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class ContinueSendJob implements Job {
	public static void main(String[] args) throws JobExecutionException{
		ContinueSendJob test = new ContinueSendJob();
		test.execute(null);
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// FlowContSendFirstJob runs the same type "3" but only when the flowContSend flag is "0".
		FlowSendService orderPkg = new FlowSendService("3");
		orderPkg.order();
		System.out.println("ContinueSendJob程序运行结束");
	}

}
