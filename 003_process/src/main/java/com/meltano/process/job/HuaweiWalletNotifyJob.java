/*
 * Every 10 seconds this job loads the order rows that need a callback, sets each one to status
 * "2", and runs one HuaweiWalletNotifyService per row on a thread pool. It waits with no time
 * limit until every task has finished. It then calls updExecTimeout so that rows left in
 * processing go back to pending. The reset also runs when the query returns no rows.
 */
package com.meltano.process.job;

import com.meltano.process.dao.HuaweiWalletOrderDao;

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
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 1 主线程每10秒批量加载需回调的数据
 * 2 对于需要回调的数据 启动回调线程 开始处理
 * 3 等待回调线程执行完成后，将处理超时的数据恢复为待处理
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class HuaweiWalletNotifyJob {
    /**
     * The logger name is the same one HuaweiWalletNotifyService uses, so the job's lines and each
     * task's lines go to one log.
     */
    private static Logger logger = Logger.getLogger("HuaweiWalletNotify");

    @Autowired
    private HuaweiWalletOrderDao huaweiWalletOrderDao;


    /**
     * The six-field cron has seconds first, so 0/10 fires at seconds 0, 10, 20, 30, 40 and 50 of
     * every minute.
     */
    @Scheduled(cron = "0/10 * * * * *")
    public void doProcess() throws Exception {
        logger.info("开始处理华为钱包订单回调job");
        List<HashMap> dataList = huaweiWalletOrderDao.queryNotifyList();
        logger.info("获取数据条数" + dataList.size());
        if (dataList != null && dataList.size() > 0) {
            // The latch is sized to the row count and passed to every task, but the job waits on
            // the pool's termination, not on this latch.
            CountDownLatch threadSignal = new CountDownLatch(dataList.size());
            // The work queue is unbounded, so the pool never grows past its 10 core threads. With
            // 25 rows, 10 run at once and 15 wait in the queue.
            ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            // 标记为处理中==2
            for (HashMap data : dataList) {
                // Every row is marked before any task is submitted, so all rows of this batch
                // already carry "2" when the first callback starts.
                huaweiWalletOrderDao.updataQueryNotifyList((String) data.get("ID"), "2");
            }
            for (HashMap data : dataList) {
                HuaweiWalletNotifyService task = new HuaweiWalletNotifyService(dataList.size(), threadSignal, data, huaweiWalletOrderDao);
                executorService.execute(task);
            }
            // 关闭线程池，不再接受新任务
            executorService.shutdown();
            // awaitTermination is repeated in 5 minute steps until every task has finished, so no
            // task is still running when the processing rows are reset below.
            try {
                // 等待线程的执行结果返回(每次等待5分钟，直到全部执行完毕)
                while (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                    logger.info("华为钱包订单回调线程仍在执行，继续等待");
                }
            } catch (InterruptedException e) {
                // 如果执行完毕不会进入此处
                e.printStackTrace();
            }
        }
        // A short pause between the end of the callbacks and the timeout reset.
        Thread.sleep(100L);

        try {
            //更新状态为2处理中且执行时间超过2分钟的数据为待处理
            int res = huaweiWalletOrderDao.updExecTimeout();
            if (res > 0) {
                logger.info("更新状态为2处理中且执行时间超过2分钟的数据为待处理的异常数据条数【" + res + "】");
            }
        } catch (Exception e) {
            // A failed reset is only logged, so the run still reaches its closing log line.
            e.printStackTrace();
            logger.info("更新状态为2处理中且执行时间超过2分钟的数据失败");
        }

        logger.info("结束华为钱包订单回调job");
    }




}
