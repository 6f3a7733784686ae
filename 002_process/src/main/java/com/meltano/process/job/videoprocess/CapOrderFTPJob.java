/*
 * Sends CAP reverse notifications for FTP sync orders. execute fetches unhandled orders from
 * CapSyncOrderDao and drops repeated serial numbers with getNotRepeatData. It fills in the start
 * or end date from the insert time according to update_type, then runs one CapFtpSyncService per
 * remaining order on a thread pool. Each service receives the total order count and a shared
 * CountDownLatch sized to that count. A null or empty query result ends the run without doing
 * anything.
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
 * CAP FTP反向通知
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CapOrderFTPJob implements Job {
    private static Logger log = Logger.getLogger(CapOrderFTPJob.class);


    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("capFTP反向通知JOB开始执行============");
        //查询未处理 下行数据
        List<CapFtpSyncOrderBean> capFtpSyncOrders = queryNotHandleFtpOrders();
        if (null != capFtpSyncOrders && capFtpSyncOrders.size() > 0) {
            //数据去重
            List<CapFtpSyncOrderBean> newCapFtpSyncOrders = getNotRepeatData(capFtpSyncOrders);
            CountDownLatch threadSignal = new CountDownLatch(newCapFtpSyncOrders.size());
            // Because the LinkedBlockingQueue is unbounded, the pool never grows past its 30 core
            // threads and extra tasks wait in the queue. CallerRunsPolicy would only apply to
            // tasks submitted after shutdown.
            ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES,
                                                                     new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
            //启用线程执行CAP反向通知
            for (CapFtpSyncOrderBean capFtpSyncOrderBean : newCapFtpSyncOrders) {
                capFtpSyncOrderBean.getSp_product_id();
                // Type "-1" copies the insert time into start_date and "-2" copies it into
                // end_date; any other type leaves both dates as loaded.
                if ("-1".equals(capFtpSyncOrderBean.getUpdate_type())) {
                    capFtpSyncOrderBean.setStart_date(capFtpSyncOrderBean.getInserttime());
                } else if ("-2".equals(capFtpSyncOrderBean.getUpdate_type())) {
                    capFtpSyncOrderBean.setEnd_date(capFtpSyncOrderBean.getInserttime());
                }
                CapFtpSyncService capFtpSyncService = new CapFtpSyncService(newCapFtpSyncOrders.size(), threadSignal,
                                                                            capFtpSyncOrderBean);
                executorService.execute(capFtpSyncService);
            }
            executorService.shutdown();
            try {
                // Waits at most one minute. shutdown does not cancel queued or running tasks, so
                // unfinished notifications keep running after execute returns, and this method
                // never waits on the latch.
                executorService.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public List<CapFtpSyncOrderBean> queryNotHandleFtpOrders() {
        return CapSyncOrderDao.getInstance().queryNotHandleFtpOrders();
    }

    public List<CapFtpSyncOrderBean> getNotRepeatData(List<CapFtpSyncOrderBean> oldCapFtpSyncOrders) {
        List<CapFtpSyncOrderBean> newCapFtpSyncOrders = new ArrayList<>();
        Map<String, CapFtpSyncOrderBean> map = new HashMap<>();
        for (CapFtpSyncOrderBean oldCapFtpSyncOrder : oldCapFtpSyncOrders) {
            // The first order for each serial number wins: serials A, B, A give a list of two,
            // logged as old=3 new:2. A null serial is kept once, because HashMap accepts a null
            // key.
            if (!map.containsKey(oldCapFtpSyncOrder.getSerial_number())) {
                newCapFtpSyncOrders.add(oldCapFtpSyncOrder);
                map.put(oldCapFtpSyncOrder.getSerial_number(), oldCapFtpSyncOrder);
            }
        }
        log.info("capFTP反向通知:old=" + oldCapFtpSyncOrders.size() + "  new:" + newCapFtpSyncOrders.size());
        return newCapFtpSyncOrders;
    }
}
