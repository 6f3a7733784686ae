/*
 * Loads pending SMS order rows, keeps the first row for each USERID/CPID/SPID combination, and
 * hands each kept row to its own UnicomSmsOrderService task in a thread pool. All tasks share one
 * CountDownLatch, sized to the number of kept rows, along with both DAOs. The method then shuts
 * the pool down and waits up to five minutes before it logs the elapsed time.
 */
package com.meltano.process.job;

import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.UnicomSmsOrderDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class UnicomSmsOrderJob{
	private static Logger logger = Logger.getLogger("smsorder");
	
	@Autowired
	private UnicomSmsOrderDao asyndao;
	
	@Autowired
	private DictionaryDao dictionaryDao;
	
    public void doProcess()throws Exception{
        logger.info(Thread.currentThread().getName()+"短信订购定时任务开始");
        long beginTime = System.currentTimeMillis();
        List<HashMap> list = asyndao.getInvokeShareData();
        logger.info("待处理数据条数："+(list==null?"0":list.size()));
        if(list!=null && list.size()>0){
			//去重
			List<HashMap> dataList = paraseData(list);
        	CountDownLatch threadSignal = new CountDownLatch(dataList.size());
			// The work queue is unbounded, so the pool never grows past 12 threads.
			// CallerRunsPolicy only takes effect if a task is rejected.
			ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),new ThreadPoolExecutor.CallerRunsPolicy());
   	     	logger.info("数据库有效订购的用户数："+(dataList.size()));
			for(HashMap vipmap:dataList){
				UnicomSmsOrderService task = new UnicomSmsOrderService(dataList.size(),threadSignal,
		                vipmap,asyndao,dictionaryDao);
		        executorService.execute(task);
			}
			// shutdown lets the queued tasks finish but accepts no new ones. If they take longer
			// than five minutes, awaitTermination returns and completion is logged while the tasks
			// are still running.
			executorService.shutdown();
			try {
				executorService.awaitTermination(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        logger.info(Thread.currentThread().getName()+"定时任务完成，耗时："+(System.currentTimeMillis()-beginTime)/1000 +" 秒");
    }
    
    /**
     * Removes duplicates while keeping input order. The key joins USERID, CPID and SPID with NUL
     * characters, so a row with USERID "1" and CPID "23" cannot collide with one that has USERID
     * "12" and CPID "3". For example, rows (u1,c1,s1), (u1,c1,s2) and (u1,c1,s1) keep only the
     * first two. USERID must be non-null because toString is called on it.
     */
    private List<HashMap> paraseData(List<HashMap> dataList) {
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<String,List> tmpMap = new HashMap();
		for(HashMap dataMap:dataList){
			if(tmpMap.containsKey(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"))){
				logger.info("重复数据，"+dataMap.get("USERID")+dataMap.get("CPID")+dataMap.get("SPID"));
				continue;
			}
			reDataList.add(dataMap);
			List tmpList = new ArrayList();
			tmpList.add(dataMap.get("SPID"));
			tmpMap.put(dataMap.get("USERID").toString()+"\0"+dataMap.get("CPID")+"\0"+dataMap.get("SPID"),tmpList);
		}
		return reDataList;
	}
    
}
