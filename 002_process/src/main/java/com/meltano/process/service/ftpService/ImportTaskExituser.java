/*
 * A consumer thread that takes YkExituser items from a shared blocking queue and writes them in
 * batches of up to 1000 through YkexituserDao. EnumerationEngineeExituser.DUMMY ends the stream
 * and is put back, so other consumers stop too. Any exception ends this thread, posts the marker
 * and counts down the latch.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.meltano.process.dao.ftpDao.YkexituserDao;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class ImportTaskExituser implements Runnable
{
    private static Logger logger = Logger.getLogger(ImportTask.class);
    private BatchContext taskContext = null;
    private CountDownLatch threadSignal = null;
    /**
     * Shared queue fed by a producer; the end marker is the only way consumers leave the loop
     * normally.
     */
    BlockingQueue<YkExituser> queue = null;
    
    public ImportTaskExituser(BlockingQueue<YkExituser> queue,BatchContext taskContext, CountDownLatch threadSignal)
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
                List<YkExituser> list = new LinkedList<YkExituser>();
                // Collects up to 1000 items, stopping early at the marker, so the last batch may
                // be partial or empty.
                for (int i = 0; i < 1000 ; i ++){
                    YkExituser data = queue.take();
                    if (data == EnumerationEngineeExituser.DUMMY){
                        queue.put(data);
                        done = true;
                        break;
                    }
                    list.add(data);
                }
                // There is no per-batch catch, so a failed insert ends this thread through the
                // outer handler, which also stops every other consumer by posting the marker.
                YkexituserDao.getInstance().insertInfo(list);
            }
        }
        catch (Exception e)
        {
            logger.error(new StringBuilder("import file into db error:").append(e.getMessage()).toString(), e);
            try
            {
                // Clears any interrupt flag so the put below can block normally.
                Thread.interrupted();
            }
            catch (Exception e2) {}
            try
            {
                queue.put(EnumerationEngineeExituser.DUMMY);
                done=true;
            }
            catch (Exception e2) {}
        }
        finally
        {
            // Always releases one latch count, whether the thread ended at the marker or on an
            // error.
            threadSignal.countDown();
        }
    }
}
