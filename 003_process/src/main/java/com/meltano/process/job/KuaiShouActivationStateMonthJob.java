/*
 * Walks the hash partitions T_HASH_P01 through T_HASH_P50 in order and fetches a batch of
 * activation orders from each, using a row count read from the dictionary. Each fetched order is
 * first marked through updOrdertMonth. It is then handed to a KuaiShouActivationStateMonthService
 * task on a single-thread pool, so the queries for one partition run one after another. A failure
 * inside one partition is logged and the loop moves on to the next.
 */
package com.meltano.process.job;

import com.meltano.process.bean.KuaiShouActivationBean;
import com.meltano.process.dao.DictionaryDao;
import com.meltano.process.dao.KuaishouDao;
import com.meltano.process.util.WriteLogUtil;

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
import org.springframework.util.StringUtils;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KuaiShouActivationStateMonthJob {
	private static Logger logger = Logger.getLogger("kuaishouactivationstatemonth");
    @Autowired
    private KuaishouDao kuaishouDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    
    public void doProcess() throws Exception {
    	WriteLogUtil.writeLong("KuaiShouActivationStateMonthJob月初查询快手用户激活状态定时任务开始", logger, "KuaiShouActivationStateMonthJob");
    	int count =0;
    	long beginTime = System.currentTimeMillis(); 
        int rows = 800;
        // The batch size comes from dictionary key kuaishouasrows. A missing, empty or non-numeric
        // value leaves the default of 800.
        String kuaishoufmrows = dictionaryDao.getValue("kuaishouasrows");
        if(!StringUtils.isEmpty(kuaishoufmrows)){
        	try {
				rows=Integer.parseInt(kuaishoufmrows);
			} catch (Exception e) {
				rows = 800;
			}
        }
        String partition = "T_HASH_P"; 
        for(int i=1;i<=50;i++){
        	count = 0 ;
        	// Reset to the bare prefix on each pass so that suffixes do not pile up across
        	// iterations.
        	partition = "T_HASH_P"; 
            try {
            	// Single-digit indexes are zero-padded to two digits: i=7 yields T_HASH_P07, while
            	// i=12 yields T_HASH_P12.
            	if(i<10) {
                    partition = partition+"0"+i; 
                }else{
                    partition = partition+i; 
                }
            	// The configured row count is passed along with the partition name for each fetch.
            	List<KuaiShouActivationBean> dataList = kuaishouDao.getOrderByPart(partition,rows);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                logger.info(partition+",获取到全量快手有效数据："+(dataList != null ? dataList.size() : "0")+"---time"+time);
                if(dataList != null && dataList.size() > 0){
                	   CountDownLatch threadSignal = new CountDownLatch(dataList.size());
                       // With one worker and an unbounded queue, the tasks run one at a time in
                       // submission order.
                       ExecutorService executorService = new ThreadPoolExecutor(1, 1, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
					// All orders of the partition are marked before the first task is queued. An
					// exception here skips the whole partition, and none of its tasks start.
					for (KuaiShouActivationBean hm : dataList) {
						kuaishouDao.updOrdertMonth(hm.getOrderid());
					}
					
					for (KuaiShouActivationBean hm : dataList) {
						KuaiShouActivationStateMonthService task = new KuaiShouActivationStateMonthService(
								threadSignal, hm,kuaishouDao);
						executorService.execute(task);
					}
                    executorService.shutdown();
                    try {
                        // Waits at most 5 minutes. If tasks remain, the loop still moves to the
                        // next partition while the shut-down pool drains its queue in the
                        // background.
                        executorService.awaitTermination(5, TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                logger.info(partition+"，执行出现异常，"+e.getMessage());
                e.printStackTrace();
            }
            // This sits outside the try, so an interruption here ends doProcess with an exception
            // instead of moving on to the next partition.
            Thread.sleep(100);
        }
        WriteLogUtil.writeLong("KuaiShouActivationStateMonthJob月初查询快手用户激活状态定时任务完成，耗时："+(System.currentTimeMillis()-beginTime)/1000+" 秒", logger, "KuaiShouActivationStateMonthJob");
    }
    
    /**
     * Keeps the first map seen for each USERID value and drops later ones, logging each dropped
     * map; input order is preserved.
     */
    private List<HashMap<String, Object>> paraseData(List<HashMap<String, Object>> dataList){
        List<HashMap<String, Object>> reDataList = new ArrayList<HashMap<String, Object>>();
        HashMap<Object,Object> tmpMap = new HashMap<Object,Object>();
        for(HashMap<String, Object> dataMap:dataList){
            if(tmpMap.containsKey(dataMap.get("USERID"))){
                logger.info("重复数据，"+dataMap);
                continue;
            }
            tmpMap.put(dataMap.get("USERID"), dataMap);
            reDataList.add(dataMap);
        }
        return reDataList;
    }
    
    /**
     * Runs a KuaishouPushMonthNewJob directly and prints any exception it throws.
     */
    public static void main(String[] args) {
    	KuaishouPushMonthNewJob job = new KuaishouPushMonthNewJob();
    	try {
			job.doProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
