/*
 * Pulls pending order rows, keeps one row per mobile and product pair, and marks each kept row's
 * ID with status "2". It then runs one kcOrderService task per row on a thread pool and blocks
 * until the pool has finished. Afterwards it calls updatalongdata and logs how many rows it
 * changed; the log text describes these as rows left in status "2" for over two minutes being set
 * back to pending. Any exception is caught and logged, so doProcess does not rethrow.
 */
package com.meltano.process.job;

import com.meltano.process.dao.KcOrderDao;
import com.meltano.process.service.KcService;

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
public class KcOrderJob {
    private static Logger logger = Logger.getLogger("kcOrder");

    @Autowired
    private KcOrderDao kcOrderDao;
    @Autowired
    private KcService kcService;

    public void doProcess() throws Exception {
        logger.info("开始处理科创反向通知job");
        try {
            List<HashMap> dataList = kcOrderDao.queryList();
            logger.info("获取数据条数"+dataList.size());
            if(dataList != null && dataList.size() > 0){
                // A null or empty query result skips dedupe, marking and the pool, but the
                // long-running cleanup below still runs.
                dataList = paraseData(dataList);
                logger.info("去重复后用户数："+dataList.size());
                CountDownLatch threadSignal = new CountDownLatch(dataList.size());
                // Because the LinkedBlockingQueue is unbounded, the pool does not grow beyond its
                // 10 core threads, and CallerRunsPolicy only applies to tasks offered after
                // shutdown.
                ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
                // Every kept row gets status "2" before any task is submitted. If one of these
                // updates throws, the outer catch ends the run and no task starts.
                for(HashMap<String, String> data:dataList){
                    kcOrderDao.updataQueryList(data.get("ID"), "2");
                }
                for(HashMap<String, String> data:dataList){
                    kcOrderService task = new kcOrderService(dataList.size(), threadSignal, kcService, data);
                    executorService.execute(task);
                }
                executorService.shutdown();
                try {
                    // Waits in 5-minute slices with no upper bound, logging each time tasks are
                    // still running. The latch handed to the tasks is not awaited here.
                    while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                        logger.info("订购线程仍在执行，继续等待");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Thread.sleep(100);
            int updatalongdata = kcOrderDao.updatalongdata();
            if(updatalongdata > 0){
                logger.info("更新状态为2处理中且执行时间超过2分钟的数据为待处理的异常数据条数【"+updatalongdata+"】");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("科创反向通知job执行出现异常，"+e.getMessage());
        }
        logger.info("结束科创反向通知job");
    }
    
    /**
     * Keeps the first row for each USERMOB plus PRODUCTID pair, in input order; rows (A,P1),
     * (A,P2), (A,P1) yield the first two. The NUL separator keeps pairs like ("12","3") and
     * ("1","23") apart. A row with a null USERMOB or PRODUCTID throws from toString and aborts the
     * run through doProcess's catch.
     */
    private List<HashMap> paraseData(List<HashMap> dataList){
        List<HashMap> reDataList = new ArrayList<HashMap>();
        HashMap<Object,Object> tmpMap = new HashMap<Object,Object>();
        for(HashMap dataMap:dataList){
            if(tmpMap.containsKey(dataMap.get("USERMOB").toString()+"\0"+dataMap.get("PRODUCTID").toString())){
                logger.info("重复数据，"+dataMap);
                continue;
            }
            tmpMap.put(dataMap.get("USERMOB").toString()+"\0"+dataMap.get("PRODUCTID").toString(), dataMap);
            reDataList.add(dataMap);
        }
        return reDataList;
    }

}
