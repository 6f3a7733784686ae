/*
 * Re-runs reconciliation for logged bills in two passes. The first pass sends entries from
 * existBillLogAgain3 through BillRetry3 and the second sends entries from existBillLogAgain4
 * through BillRetry4, each looking up the matching channel by cpid and spid. Each pass has its own
 * try, so an exception in the first pass still lets the second run.
 */
package com.meltano.process.job;

import com.meltano.process.bean.TencentBillChannel;
import com.meltano.process.bean.TencentBillLog;
import com.meltano.process.dao.TencentBillDao;
import com.meltano.process.service.TencentBillService;

import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution 
public class GDtencentBillRetryJob {
	private static Logger log = Logger.getLogger(GDtencentBillRetryJob.class);
	
	@Autowired
	private TencentBillDao dao;
	@Autowired
	private TencentBillService service;
	public void doProcess() throws Exception {
		
		 long stime=System.currentTimeMillis();
		
		 try {
    		  List<TencentBillLog> list=dao.existBillLogAgain3();
    		 if(list!=null&&list.size()>0){
				// Within the loops, log names the TencentBillLog entry and hides the static
				// logger; an exception on one entry skips the rest of that pass.
				for(TencentBillLog log:list){
					TencentBillChannel ch=dao.existChannel(log.getCpid(),log.getSpid());
					service.BillRetry3(ch, log);
				}
			 }
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 
   		try {
    		 List<TencentBillLog> list=dao.existBillLogAgain4();
    		 if(list!=null&&list.size()>0){
				for(TencentBillLog log:list){
					TencentBillChannel ch=dao.existChannel(log.getCpid(),log.getSpid());
					service.BillRetry4(ch, log);
				}
			 }
		 } catch (Exception e) {
			e.printStackTrace();
		 }
   		 
   		// Here, outside the loops, log refers to the static logger again.
   		log.info("重新对账时长===="+(System.currentTimeMillis()-stime));  
	}
	
}
