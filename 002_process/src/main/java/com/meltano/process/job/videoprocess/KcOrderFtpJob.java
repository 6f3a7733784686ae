/*
 * Quartz job that fetches pending reverse-notification records through BoyuanSftpDao and keeps one
 * record per user mobile number. It then runs a KcFtpSyncService task for each kept record on a
 * thread pool. Duplicates are marked with code 1 during deduplication, and every kept record is
 * marked with code 2 before any task is queued. Each task receives the kept-record count and a
 * shared CountDownLatch sized to that count.
 */
package com.meltano.process.job.videoprocess;

import com.meltano.process.bean.videoprocess.JiYueSftpFileBean;
import com.meltano.process.dao.videoprocess.BoyuanSftpDao;
import com.meltano.process.service.videoprocess.KcFtpSyncService;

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
 * 科创FTP反向通知处理
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class KcOrderFtpJob implements Job {
    private static Logger log = Logger.getLogger(KcOrderFtpJob.class);

    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        log.info("科创FTP反向通知JOB开始执行============");

        List<JiYueSftpFileBean> jyptFtpSyncOrders = queryNotHandleFtpOrders();
        // 处理所有未处理的FTP记录
        if (jyptFtpSyncOrders != null && jyptFtpSyncOrders.size() > 0) {
            // 按去重后的记录数生成counDownLatch的个数
            List<JiYueSftpFileBean> newJyptFtpSyncOrders = getNotRepeatData(jyptFtpSyncOrders);
            // The latch is sized after deduplication so its count matches the number of tasks
            // queued below; this method never waits on it.
            CountDownLatch threadSignal = new CountDownLatch(newJyptFtpSyncOrders.size());
            // 创建线程池
            ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES,
                                                                     new LinkedBlockingQueue<Runnable>(),
                                                                     new ThreadPoolExecutor.CallerRunsPolicy());
            // 放入线程池之前,将表中状态更新为2
            for (JiYueSftpFileBean jiYueFtpSyncOrderBean : newJyptFtpSyncOrders) {
                updateFtpOrders(jiYueFtpSyncOrderBean.getId(), "2");
            }
            // 放入线程池执行
            for (JiYueSftpFileBean jiYueFtpSyncOrderBean : newJyptFtpSyncOrders) {
                KcFtpSyncService jyptFtpSyncService =
                    new KcFtpSyncService(newJyptFtpSyncOrders.size(), threadSignal, jiYueFtpSyncOrderBean);
                // The pool has 10 core threads and an unbounded queue, so it does not grow past 10
                // threads and extra tasks wait in the queue. CallerRunsPolicy would run a rejected
                // task on the calling thread.
                executorService.execute(jyptFtpSyncService);
            }
            executorService.shutdown();
            try {
                // Waits at most one minute for queued tasks. A timeout or an interrupt only ends
                // the wait, so execute can return while tasks are still running.
                executorService.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public List<JiYueSftpFileBean> queryNotHandleFtpOrders() {
        return BoyuanSftpDao.getInstance().queryFtpOrders();
    }

    public void updateFtpOrders(String id, String errorcode) {
        BoyuanSftpDao.getInstance().updateFtpSyncOrder(id, "", errorcode);
    }

    /**
     * 去除重复记录
     * @param oldJiYueSftpSyncOrders
     * @return
     */
    public List<JiYueSftpFileBean> getNotRepeatData(List<JiYueSftpFileBean> oldJiYueSftpSyncOrders) {
        List<JiYueSftpFileBean> newJiYueSftpSyncOrders = new ArrayList<JiYueSftpFileBean>();
        // 将取过来的数据按UserMob去重
        Map<String, JiYueSftpFileBean> map = new HashMap<String, JiYueSftpFileBean>();
        // Keeps the first record seen for each usermob, in list order. A null usermob is a valid
        // HashMap key, so all records with a null mobile collapse to one. Example: mobiles A, B, A
        // give the list [A, B], the second A is updated with code 1, and the log shows old=3
        // new:2.
        for (JiYueSftpFileBean oldJiYueSftpSyncOrder : oldJiYueSftpSyncOrders) {
            if (!map.containsKey(oldJiYueSftpSyncOrder.getUsermob())) {
                newJiYueSftpSyncOrders.add(oldJiYueSftpSyncOrder);
                map.put(oldJiYueSftpSyncOrder.getUsermob(), oldJiYueSftpSyncOrder);
            } else {
                BoyuanSftpDao.getInstance().updateFtpSyncOrder(oldJiYueSftpSyncOrder.getId(), "", "1");
            }
        }
        log.info("kcFTP反向通知:old=" + oldJiYueSftpSyncOrders.size() + "  new:" + newJiYueSftpSyncOrders.size());
        return newJiYueSftpSyncOrders;
    }

}
