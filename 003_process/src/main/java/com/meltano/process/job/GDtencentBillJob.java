/*
 * Runs daily reconciliation through TencentBillService for every channel the DAO returns, using
 * yesterday's date in yyyyMMdd form. On the first day of a month it also runs a monthly
 * reconciliation for each channel. Runs that start before 01:00 do nothing.
 */
package com.meltano.process.job;

import com.meltano.process.bean.TencentBillChannel;
import com.meltano.process.dao.TencentBillDao;
import com.meltano.process.service.TencentBillService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution 
public class GDtencentBillJob {
	private static Logger log = Logger.getLogger(GDtencentBillJob.class);
	
	@Autowired
	private TencentBillDao dao;
	@Autowired
	private TencentBillService service;
	public void doProcess() throws Exception {
		
		 long stime=System.currentTimeMillis();
		 
		 Calendar cal = Calendar.getInstance();
		 // Day and hour are read before the calendar is moved back, so they describe the time of
		 // the current run.
		 int day = cal.get(Calendar.DAY_OF_MONTH);
		 int hour = cal.get(Calendar.HOUR_OF_DAY);
		 cal.add(Calendar.DATE, -1);
		 String datestr=new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		 
		 if(hour>=1){
	    	try {
	    		 List<TencentBillChannel> list= dao.existChannels();
	    		 if(list!=null&&list.size()>0){
						for(TencentBillChannel ch:list){
							// One try wraps the whole loop, so an exception for one channel stops
							// reconciliation for every channel after it.
							service.Bill(ch,"1",datestr);
							//1号要进行按月对账
							if(day==1){
								// On the 1st, yesterday lies in the previous month, so the first
								// six characters (yyyyMM) name that completed month.
								service.Bill(ch,"2",datestr.substring(0,6));
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	log.info("对账时长===="+(System.currentTimeMillis()-stime));
		 } 
	}
	
}
