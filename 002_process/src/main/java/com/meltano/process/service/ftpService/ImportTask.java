/*
 * A consumer thread that drains FtpOrderBean items from a shared blocking queue and inserts them
 * into the database in batches of up to 1000 for the province in the batch context.
 * EnumerationEnginee.DUMMY marks the end of the data. Each consumer puts the marker back when it
 * sees it, so every thread sharing the queue also stops. The latch is counted down on every exit
 * path, so a waiting coordinator can tell when all consumers are done.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.dao.ftpDao.FtpOrderDao;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class ImportTask implements Runnable {
    private static Logger logger = Logger.getLogger(ImportTask.class);
    private BatchContext taskContext = null;
    private CountDownLatch threadSignal = null;
    /**
     * Shared with the producer and with the other consumers; each item is taken by exactly one
     * thread.
     */
    BlockingQueue<FtpOrderBean> queue = null;
    
    public ImportTask(BlockingQueue<FtpOrderBean> queue,BatchContext taskContext, CountDownLatch threadSignal)
    {
        this.taskContext = taskContext;
        this.threadSignal = threadSignal;
        this.queue = queue;
    }

    public void run()
    {
        boolean done = false;
        try {
            while(!done){
                List<FtpOrderBean> list = new LinkedList<FtpOrderBean>();
                // Blocks on take until 1000 items arrive or the end marker appears, so the last
                // batch may be partial or empty.
                for (int i = 0; i < 1000 ; i ++){
                    FtpOrderBean data = queue.take();
                    if (data == EnumerationEnginee.DUMMY){
                        // Put back so the next consumer blocked on take also sees the end marker.
                        queue.put(data);
                        done = true;
                        break;
                    }
                    list.add(data);
                }
                try
                {
                	// A failed batch is only logged and its rows are dropped; the thread keeps
                	// consuming.
                	FtpOrderDao.getInstance().insertOrderList(list,taskContext.getProvince());
                }
                catch (Exception e)
                {
                    logger.error(new StringBuilder("importTask insertOrderList error:").append(e.getMessage()).toString(), e);
                }
            }
        }
        catch (Exception e)
        {
            logger.error(new StringBuilder("import file into db error:").append(e.getMessage()).toString(), e);
            try
            {
                // Clears the interrupt status, so the put below does not fail at once if take was
                // interrupted.
                Thread.interrupted();
            }
            catch (Exception e2) {}
            try
            {
                // Passes the end marker on, so the other consumers stop instead of blocking
                // forever.
                queue.put(EnumerationEnginee.DUMMY);
                done=true;
            }
            catch (Exception e2) {}
        }
        finally
        {
            // Runs on every exit, so the coordinator's await can return.
            threadSignal.countDown();
        }
    }
}
