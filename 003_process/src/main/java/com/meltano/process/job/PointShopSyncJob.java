/*
 * Pushes pending VIP subscription rows to a point shop, one task per row, in parallel. doProcess
 * reads the retry limit from the dictionary, fetches the rows still under that limit, and drops
 * duplicates through paraseData. It then submits a PointShopSynService for each remaining row to a
 * thread pool. All tasks share one CountDownLatch sized to the row count, together with the three
 * DAOs.
 */
package com.meltano.process.job;

import com.meltano.process.dao.BackBusiVipAsynDao;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.PointShopDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
public class PointShopSyncJob {
	

	private Logger log=Logger.getLogger("pointshop");
    @Autowired
    private DictionaryDao dictionaryDao;
    
    @Autowired
    private PointShopDao pointShopDao;
    
    @Autowired
    private BackBusiVipAsynDao asyndao;
	
	
	public void doProcess() throws Exception {
		// A missing or empty dictionary value defaults to "3", which is passed to the query as a
		// string.
		String trycount = dictionaryDao.getValue("vipasyntrycount");  //同步次数
    	if(trycount==null || "".equals(trycount)){
    		trycount = "3";
    	}
    	log.info(Thread.currentThread().getName() + "定时任务开始");
		long beginTime = System.currentTimeMillis();
        List<HashMap> list = pointShopDao.getVipAsynData(trycount);
        if(list!=null && list.size() >0){
        	//有需要处理的用户数据
        	SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        	String thismouth = df.format(new Date());
        	List<HashMap> dataList = paraseData(list);
    		// The latch starts at the number of deduplicated rows and is handed to every task;
    		// this method does not await it.
    		CountDownLatch threadSignal = new CountDownLatch(dataList.size());
    		// Because the queue is unbounded, tasks beyond the 12 busy core threads wait in the
    		// queue rather than starting new threads.
    		ExecutorService executorService = new ThreadPoolExecutor(12, 16, 10L, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());        	
        	log.info("数据库有效订购的用户数："+dataList.size());
        	for(HashMap vipmap:dataList){
	        	PointShopSynService task = new PointShopSynService(dataList.size(), threadSignal, vipmap, asyndao, dictionaryDao, pointShopDao); 
	        	executorService.execute(task);
        	}
    		// Shutdown lets queued tasks finish. The wait returns after at most five minutes, and
    		// its result is not checked before the completion time is logged.
    		executorService.shutdown();
            try {
    			executorService.awaitTermination(5, TimeUnit.MINUTES);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}   
        }
		log.info(Thread.currentThread().getName() + "定时任务完成，耗时："+(System.currentTimeMillis() - beginTime)/1000 + " 秒");		
		
	}
	
	
	
	/**
	 * Keeps the first row for each USERID+CPID+SPID key and logs later ones, preserving input
	 * order. The parts are joined with a NUL character, and USERID must be non-null.
	 */
	private List<HashMap> paraseData(List<HashMap> dataList){
		List<HashMap> reDataList = new ArrayList<HashMap>();
		HashMap<String,List> tmpMap = new HashMap<String,List>();
		for(HashMap dataMap:dataList){
			if(tmpMap.containsKey(dataMap.get("USERID").toString() + "\0" + dataMap.get("CPID") + "\0" + dataMap.get("SPID"))){
				log.info("重复数据，" + dataMap.get("USERID") + dataMap.get("CPID") + dataMap.get("SPID"));
			}else{
				reDataList.add(dataMap);
			    List tmpList = new ArrayList();
			    // The stored list only serves as the map value; duplicate detection uses just the
			    // key.
			    tmpList.add(dataMap.get("SPID"));
			    tmpMap.put(dataMap.get("USERID").toString() + "\0" + dataMap.get("CPID") + "\0" + dataMap.get("SPID"), tmpList);
			}
		}
		return reDataList;
	}
	
	
    public static void main(String[] args){
    	PointShopSyncJob tj=new PointShopSyncJob();
    }	
	
}
