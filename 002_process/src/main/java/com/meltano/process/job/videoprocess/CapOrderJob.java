/*
 * Sends CAP reverse notifications for downlink orders. Unhandled orders come from CapSyncOrderDao,
 * and getNotRepeatData keeps one per mdn. update_type decides whether the insert time becomes the
 * start or the end date. Each order is then submitted to a thread pool as a CapSyncService,
 * together with the order count and a CountDownLatch sized to it. A null or empty query result
 * ends the run at once.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.bean.videoprocess.CapRevSyncOrderBean;
import com.meltano.process.dao.videoprocess.CapSyncOrderDao;
import com.meltano.process.service.videoprocess.CapSyncService;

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
 * 下行回调CAP结果
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CapOrderJob implements Job {
    private static Logger log = Logger.getLogger(CapOrderJob.class);


    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("cap反向通知JOB开始执行============");
        //查询未处理 下行数据
        List<CapRevSyncOrderBean> capRevSyncOrders = queryNotHandleRevOrders();
        if (null != capRevSyncOrders && capRevSyncOrders.size() > 0) {
            //数据去重
            List<CapRevSyncOrderBean> newCapRevSyncOrders = getNotRepeatData(capRevSyncOrders);
            CountDownLatch threadSignal = new CountDownLatch(newCapRevSyncOrders.size());
            // Only 30 threads ever run, because the queue is unbounded; the maximum of 40 and
            // CallerRunsPolicy do not come into play while tasks are being submitted.
            ExecutorService executorService = new ThreadPoolExecutor(30, 40, 10, TimeUnit.MINUTES,
                    new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
            //启用线程执行CAP反向通知
            for (CapRevSyncOrderBean capRevSyncOrderBean : newCapRevSyncOrders) {
                capRevSyncOrderBean.getSp_product_id();
                // Here the types are "1" for start_date and "2" for end_date, not the negative
                // types that CapOrderFTPJob checks.
                if ("1".equals(capRevSyncOrderBean.getUpdate_type())) {
                    capRevSyncOrderBean.setStart_date(capRevSyncOrderBean.getInserttime());
                } else if ("2".equals(capRevSyncOrderBean.getUpdate_type())) {
                    capRevSyncOrderBean.setEnd_date(capRevSyncOrderBean.getInserttime());
                }
                CapSyncService capSyncService = new CapSyncService(newCapRevSyncOrders.size(), threadSignal, capRevSyncOrderBean);
                executorService.execute(capSyncService);
            }
            executorService.shutdown();
            try {
                // The job returns after at most one minute even if notifications are still queued
                // or running; they are not interrupted.
                executorService.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public List<CapRevSyncOrderBean> queryNotHandleRevOrders() {
        return CapSyncOrderDao.getInstance().queryNotHandleRevOrders();
    }

    public List<CapRevSyncOrderBean> getNotRepeatData(List<CapRevSyncOrderBean> oldCapRevSyncOrders) {
        List<CapRevSyncOrderBean> newCapRevSyncOrders = new ArrayList<>();
        Map<String, CapRevSyncOrderBean> map = new HashMap<>();
        for (CapRevSyncOrderBean bean : oldCapRevSyncOrders) {
            // Deduplication is by mdn and keeps the earliest entry in query order, so two orders
            // for the same mdn produce only the first notification.
            if (!map.containsKey(bean.getMdn())) {
                newCapRevSyncOrders.add(bean);
                map.put(bean.getMdn(), bean);
            }
        }
        log.info("cap反向通知:old=" + oldCapRevSyncOrders.size() + "  new:" + newCapRevSyncOrders.size());
        return newCapRevSyncOrders;
    }
}
