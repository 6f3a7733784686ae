/*
 * Runs one order through the CSorderService bean taken from the Spring context, then counts down a
 * shared CountDownLatch so a caller waiting on the batch can tell when every task has finished.
 */
package com.meltano.process.job;

import com.meltano.common.support.util.SpringContextUtil;
import com.meltano.process.bean.OrderBean;
import com.meltano.process.service.CSorderService;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class CSsyncHandle implements Runnable {
    private Logger log = Logger.getLogger(CSsyncHandle.class);
    private OrderBean bean;
    private int totalSize;
    private CountDownLatch threadSignal;
    
    public CSsyncHandle(OrderBean bean, int totalSize, CountDownLatch threadSignal){
        this.bean = bean;
        this.totalSize = totalSize;
        this.threadSignal = threadSignal;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        CSorderService csOrderService = (CSorderService)SpringContextUtil.getBean(CSorderService.class);
        csOrderService.handle(bean);
        try {
            // The progress shown is the latch's start count minus its current count. With
            // totalSize 10 and a count of 7 after this countDown, it logs [3/10]. Other threads
            // counting down at the same time can shift the number shown.
            threadSignal.countDown();
            log.info("[" + ((totalSize - threadSignal.getCount())) + "/"+ totalSize + "]" + bean.getUserid() + " 操作完成，花费时间：" + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
