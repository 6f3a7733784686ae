/*
 * Formats today's date as yyyy-MM-dd and, when OrderSmsMonthJob reports it as the first of the
 * month, has that job send the monthly reminders with argument "0".
 */
package com.meltano.process.job;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
/**
 * OrderFhProSmsMonthJob
 * 每月第一天发送按月提醒信息（处理）
 */
public class OrderFhProSmsMonthJob
{
    private static Logger logger = Logger.getLogger(OrderFhProSmsMonthJob.class);	
    @Autowired	
    private OrderSmsMonthJob orderSmsMonthJob;	
    
    public void doProcess() throws Exception
    { 
    	Date now= new Date();
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = format.format(now);
		
		logger.info("dateStr : " +dateStr);	
		// On any other day the run only logs the date string.
		if(orderSmsMonthJob.isFitstOfMonth(dateStr)){
			//发送按月提醒信息（处理）
			orderSmsMonthJob.doSend("0");
		}
    }
}
