/*
 * Quartz job that sends a fixed SMS to each user returned by FlowOrderFailSmsDao.queryFlowSms,
 * then writes the outcome back to that record through updateFlowSmsStatus. The annotations stop
 * Quartz from running two executions of this job at once.
 */
package com.meltano.process.job;

import com.meltano.process.bean.flowPort.BussinessHandle;
import com.meltano.process.dao.flowPort.FlowOrderFailSmsDao;
import com.meltano.process.util.SmsSendUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 
 * @class FlowOrderFailSmsJob
 * @description 发包月流量加油包失败 短信回复
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FlowOrderFailSmsJob implements Job{
	private static Logger logger = Logger.getLogger(FlowOrderFailSmsJob.class);
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		List<BussinessHandle> list = FlowOrderFailSmsDao.getInstance().queryFlowSms();
		
		logger.info("FlowOrderFailSmsJob==============================》"+list.size());
		String smsStaus = null;
		String resultcode = null;
		for(BussinessHandle bean:list){
			try {
				//短信通知
				smsStaus = null;
				resultcode = null;
				resultcode = SmsSendUtil.sendSms(bean.getUserid(),"感谢您对无限畅视业务的支持，祝您使用愉快！活动赠送的两个500M全国流量包将于48小时内到账，具体到账时间请以短信通知为准");
				logger.info("FlowOrderFailSmsJob resultcode =============================================》 "+resultcode);
			} catch (Exception e) {
				logger.error(bean.getUserid(), e);
				smsStaus = "2";
			}
			
			// The status depends only on resultcode. A result of "0" records "1"; anything else
			// records "2", including the null left when the send threw.
			if("0".equals(resultcode)){
				smsStaus = "1";
			}else{
				smsStaus = "2";
			}
			// The update sits outside the try, so an exception here ends the loop and leaves the
			// remaining users unprocessed.
			FlowOrderFailSmsDao.getInstance().updateFlowSmsStatus(smsStaus,bean.getID());
		}
	}

}
