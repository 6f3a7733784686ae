/*
 * Every 10 seconds this job loads pending Huawei wallet order rows, keeps one row per USERID and
 * SPID pair, marks each kept row "0", and runs one HuaweiWalletOrderService per row. It waits a
 * single 5 minutes for the tasks, and cancels whatever is still queued or running after that. It
 * then takes the rows from getQueryListlong, asks queryOrder for a count per user and product, and
 * sets each row to "1" or "2" with the text "超时". Every exception in the run is caught and logged,
 * so doProcess returns normally.
 */
package com.meltano.process.job;

import com.meltano.process.dao.HuaweiWalletOrderDao;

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
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 华为钱包订购订单处理：
 * 1,每10秒查询需要处理的数据，按用户id和产品id去重后标记为处理中
 * 2,对于需要处理的数据，启动订购线程调用订购接口
 * 3,对于处理超时的数据，根据用户id和产品id去订单表查询是否存在订购关系，存在则置为1，否则置为2
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class HuaweiWalletOrderJob {
    /**
     * The logger name is shared with HuaweiWalletOrderService.
     */
    private static Logger logger = Logger.getLogger("HuaweiWalletOrder");

    @Autowired
    private HuaweiWalletOrderDao huaweiWalletOrderDao;


    @Scheduled(cron = "0/10 * * * * *")
    public void doProcess() throws Exception {
        logger.info("开始处理华为钱包订购订单job");
        try {
            // Rows that paraseData drops as duplicates are neither marked nor processed in this
            // run.
            List<HashMap> dataList = huaweiWalletOrderDao.queryList();
            logger.info("获取数据条数" + dataList.size());
            if (dataList != null && dataList.size() > 0) {
                dataList = paraseData(dataList);
                logger.info("去重复后用户数：" + dataList.size());
                CountDownLatch threadSignal = new CountDownLatch(dataList.size());
                // The queue is unbounded, so at most the 10 core threads run orders at once, and
                // the rest wait in the queue.
                ExecutorService executorService = new ThreadPoolExecutor(10, 20, 10, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
                        new ThreadPoolExecutor.CallerRunsPolicy());

                for (HashMap data : dataList) {
                    // Here "0" is the processing marker, unlike the notify job, which uses "2".
                    huaweiWalletOrderDao.updataQueryList((String) data.get("ID"), "0");
                }
                for (HashMap data : dataList) {
                    HuaweiWalletOrderService task = new HuaweiWalletOrderService(dataList.size(), threadSignal, data, huaweiWalletOrderDao);
                    executorService.execute(task);
                }

                // 关闭线程池，不再接受新任务
                executorService.shutdown();
                try {
                    // 等待线程的执行结果返回(最多等待5分钟)
                    if (!executorService.awaitTermination(5, TimeUnit.MINUTES)) {
                        // shutdownNow interrupts running tasks and drops queued ones. Dropped rows
                        // keep the "0" mark set above.
                        logger.info("等待订购线程超时，取消未执行的订购任务");
                        executorService.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // 如果执行完毕不会进入此处
                    e.printStackTrace();
                }
            }
            Thread.sleep(100);
            //查询处理超时的数据，按订单表判断是否已订购
            List<HashMap> queryListlong = huaweiWalletOrderDao.getQueryListlong();
            for (HashMap map : queryListlong
            ) {
                // The count comes back as a string and is compared as text.
                String count = huaweiWalletOrderDao.queryOrder((String) map.get("USERID"), (String) map.get("SPID"));
                logger.info("count" + count);
                // Only the exact string "0" gives status "2". Any other value, including null,
                // gives "1".
                if ("0".equals(count)) {
                    //订单表中未查到订购关系
                    huaweiWalletOrderDao.updataQueryNotifydata((String) map.get("ID"), "2", "超时");

                } else {
                    huaweiWalletOrderDao.updataQueryNotifydata((String) map.get("ID"), "1", "超时");

                }
            }
            if (queryListlong.size() > 0) {
                logger.info("更新状态为0处理中且执行时间超过2分钟的数据为待处理的异常数据条数【" + queryListlong.size() + "】");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            logger.info("华为钱包订购订单jo执行出现异常，" + ee.getMessage());
        }


        logger.info("结束华为钱包订购订单job");
    }


    /**
     * The key is USERID and SPID joined with a NUL character, so "12"+"3" and "1"+"23" stay
     * apart. The first row with a given key wins, in list order.
     */
    private List<HashMap> paraseData(List<HashMap> dataList) {
        List<HashMap> reDataList = new ArrayList<HashMap>();
        HashMap tmpMap = new HashMap();
        for (HashMap dataMap : dataList
        ) {
            // A null USERID or SPID throws a NullPointerException here, which ends the run in the
            // outer catch.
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
