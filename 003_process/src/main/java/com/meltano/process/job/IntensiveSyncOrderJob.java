/*
 * Runs one sync pass for pending subscription rows: it loads them, keeps one per USERID and SPID,
 * marks each kept row "2", and hands each to an IntensiveSyncOrderService on a thread pool. It
 * waits with no time limit until all tasks end, then calls updExecTimeout to reset rows stuck in
 * processing. Unlike the two Huawei wallet jobs, doProcess carries no @Scheduled annotation. The
 * timeout reset runs only when the query returned rows.
 */
package com.meltano.process.job;

import com.meltano.process.dao.IntensiveSyncOrderDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 9楼集约化平台订购关系同步job
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class IntensiveSyncOrderJob {
    /**
     * This logger is an instance field, while the other jobs here hold theirs in a static field.
     */
    private Logger logger = Logger.getLogger("intensiveSyncOrder");
    @Autowired
    private IntensiveSyncOrderDao intensiveSyncOrderDao;

    public void doProcess() throws Exception {
        logger.info("开始处理9楼集约化平台订购关系同步job");
        try {
            List<HashMap> dataList = intensiveSyncOrderDao.queryList();
            logger.info("获取数据条数" + dataList.size());
            if (dataList != null && dataList.size() > 0) {
                dataList = paraseData(dataList);
                logger.info("去重复后用户数：" + dataList.size());
                // The queue is unbounded, so the pool stays at its 10 core threads, and further
                // rows queue behind them.
                ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
                        new ThreadPoolExecutor.CallerRunsPolicy());
                // 标记为处理中==2
                for (HashMap data : dataList) {
                    // Every kept row is marked before the first sync task is submitted.
                    intensiveSyncOrderDao.updataQueryList((String) data.get("ID"), "2");
                }
                for (HashMap data : dataList) {
                    IntensiveSyncOrderService intensiveSyncOrderService = new IntensiveSyncOrderService(intensiveSyncOrderDao, data);
                    executorService.execute(intensiveSyncOrderService);
                }
                // 关闭线程池，不再接受新任务
                executorService.shutdown();
                try {
                    // 等待线程的执行结果返回(每次等待5分钟，直到全部执行完毕)
                    while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                        logger.info("同步线程仍在执行，继续等待");
                    }
                } catch (InterruptedException e) {
                    // 如果执行完毕不会进入此处
                    e.printStackTrace();
                }
                // A short pause between the end of the sync tasks and the timeout reset.
                Thread.sleep(100);
                // This sits inside the non-empty branch, so a run that finds no rows does no
                // timeout reset at all.
                int i = intensiveSyncOrderDao.updExecTimeout();
                if (i > 0) {
                    logger.info("更新状态为0处理中且执行时间超过10分钟的数据为待处理的异常数据条数【" + i + "】");
                }
            }
        } catch (Exception ee) {
            // A failure in the query, the marking or the reset is only logged, and the job still
            // returns normally.
            ee.printStackTrace();
            logger.info("9楼集约化平台订购关系同步job执行出现异常，" + ee.getMessage());
        }


        logger.info("结束9楼集约化平台订购关系同步job");
    }

    /**
     * Same rule as the order job: USERID and SPID joined with a NUL character, and the first row
     * with a key is kept.
     */
    private List<HashMap> paraseData(List<HashMap> dataList) {
        List<HashMap> reDataList = new ArrayList<HashMap>();
        HashMap tmpMap = new HashMap();
        for (HashMap dataMap : dataList
        ) {
            // A null USERID or SPID throws a NullPointerException here, which is caught in
            // doProcess and ends the run.
            if (tmpMap.containsKey(dataMap.get("USERID").toString() + "\0" + dataMap.get("SPID").toString())) {
                logger.info("重复数据，" + dataMap);
            } else {
                tmpMap.put(dataMap.get("USERID").toString() + "\0" + dataMap.get("SPID").toString(), dataMap);
                reDataList.add(dataMap);
            }
        }
        return reDataList;
    }

}
