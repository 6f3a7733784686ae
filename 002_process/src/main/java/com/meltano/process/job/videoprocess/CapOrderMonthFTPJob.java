/*
 * Sends CAP reverse notifications for the monthly incremental FTP orders. Unhandled monthly orders
 * are deduplicated by serial number, and each dropped repeat is updated through updateFtpCap by
 * its id. The kept orders are batch-updated with batchUpdFtpsync, and only after that is one
 * CapFtpSyncService per kept order handed to a thread pool. Unlike CapOrderFTPJob, it does not set
 * start or end dates.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.bean.videoprocess.CapFtpSyncOrderBean;
import com.meltano.process.dao.videoprocess.CapSyncOrderDao;
import com.meltano.process.service.videoprocess.CapFtpSyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * CAP月增量文件反向通知
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CapOrderMonthFTPJob implements Job {
    private static Logger log = Logger.getLogger("capsync2");


    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("capFTP月增量文件反向通知JOB开始执行============");
        //查询未处理 下行数据
        List<CapFtpSyncOrderBean> capFtpSyncOrders = CapSyncOrderDao.getInstance().queryNotHandleFtpOrdersMonth();
        if (null != capFtpSyncOrders && capFtpSyncOrders.size() > 0) {
            //数据去重
            List<CapFtpSyncOrderBean> newCapFtpSyncOrders = getNotRepeatData(capFtpSyncOrders);
            // Runs on the kept orders only, before any task is submitted; repeats were already
            // updated one by one inside getNotRepeatData.
            CapSyncOrderDao.getInstance().batchUpdFtpsync(newCapFtpSyncOrders);
            CountDownLatch threadSignal = new CountDownLatch(newCapFtpSyncOrders.size());
            // The unbounded queue keeps the pool at 30 threads, and the awaitTermination below
            // waits at most one minute without stopping unfinished tasks.
            ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES,
                    new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
            //启用线程执行CAP反向通知
            for (CapFtpSyncOrderBean capFtpSyncOrderBean : newCapFtpSyncOrders) {
                CapFtpSyncService capFtpSyncService = new CapFtpSyncService(newCapFtpSyncOrders.size(), threadSignal,
                        capFtpSyncOrderBean);
                executorService.execute(capFtpSyncService);
            }
            executorService.shutdown();
            try {
                executorService.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }else{
            try {
                // With nothing to process, the run sleeps for 30 seconds; because of
                // DisallowConcurrentExecution, no other run of this job starts during that time.
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public List<CapFtpSyncOrderBean> getNotRepeatData(List<CapFtpSyncOrderBean> oldCapFtpSyncOrders) {
        List<CapFtpSyncOrderBean> newCapFtpSyncOrders = new ArrayList<>();
        Map<String, CapFtpSyncOrderBean> map = new HashMap<>();
        for (CapFtpSyncOrderBean oldCapFtpSyncOrder : oldCapFtpSyncOrders) {
            if (!map.containsKey(oldCapFtpSyncOrder.getSerial_number())) {
                newCapFtpSyncOrders.add(oldCapFtpSyncOrder);
                map.put(oldCapFtpSyncOrder.getSerial_number(), oldCapFtpSyncOrder);
            }else{
                // Each repeat costs one DAO call by id during deduplication: serials A, A, A give
                // one kept order and two updateFtpCap calls, logged as old=3 new:1.
                CapSyncOrderDao.getInstance().updateFtpCap(oldCapFtpSyncOrder.getId());
            }
        }
        log.info("capFTP月增量文件反向通知:old=" + oldCapFtpSyncOrders.size() + "  new:" + newCapFtpSyncOrders.size());
        return newCapFtpSyncOrders;
    }
}
