/*
 * Runs a file import as a producer and consumer pair. doBatch passes the constructor's values to
 * importFile, which builds an enumerator with EnumerationEngineeFactory, starts it, and blocks
 * until the import threads have counted down a latch. The queue, the latch and the ImportTask are
 * new on each call, so one doBatch shares no queue with another. Only the importers are awaited;
 * the enumerator thread is never joined.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * One enumerator thread fills a bounded queue of orders; five import threads share one ImportTask
 * and drain it into TD_CHANNEL_FTP_ORDER.
 */
public class BatchImportTask extends BatchTask
{
  private static Logger       logger=Logger.getLogger(BatchImportTask.class);
  /**
   * Sets both the number of import threads and the latch count, so await returns only after one
   * countdown per started thread.
   */
  private final int           TASK_THREAD=5;
  /**
   * Bounds how many orders can wait between the enumerator and the importers at one time.
   */
  private final int           TASK_LIST_SIZE=10000;
  private String         fileType;
  private String         fileName;
  private String         colNames;
  public BatchImportTask(String fileType,String fileName,String colNames,
                          BatchContext taskContext)
    {
      super(taskContext);
      this.fileType=fileType;
      this.fileName=fileName;
      this.colNames=colNames;
    }
  @Override
  public void doBatch() throws Exception
    {
      logger.info(">>>>>>>>>>doBatch");
      importFile(fileType,fileName,colNames,taskContext);
    }
  public void importFile(String fileType, String fileName, String colNames, BatchContext taskContext)
    {
      long startGenTime=System.currentTimeMillis();
      try
        {
          BlockingQueue<FtpOrderBean> queue=new ArrayBlockingQueue<FtpOrderBean>(TASK_LIST_SIZE);
          // The factory may return null; then nothing is imported and the method returns normally,
          // logging only the elapsed time.
          EnumerationEnginee enumerator=EnumerationEngineeFactory.
                        getInstance(queue,fileType,fileName,colNames,taskContext.isHeadSkip(),taskContext);
          if(enumerator!=null)
            {
              // Started before the importers so that orders are already arriving when they begin
              // taking from the queue.
              new Thread(enumerator).start();
              CountDownLatch threadSignal = new CountDownLatch(TASK_THREAD);
              // One ImportTask instance runs in all five threads, so any state it holds is shared
              // among them.
              ImportTask importTask=new ImportTask(queue,taskContext,threadSignal);
              for(int i=0;i<TASK_THREAD;i++)
                {
                  new Thread(importTask,"import"+(i+1)).start();
                }
              threadSignal.await();
            }
        }
      catch(Exception e)
        {
          logger.error("import file error: "+e.getMessage(), e);
          // Resets the interrupt flag that await cleared, so callers of the RuntimeException can
          // still see the interrupt.
          if(e instanceof InterruptedException)
            {
              Thread.currentThread().interrupt();
            }
          throw new RuntimeException("import file error: "+e.getMessage(), e);
        }
      finally
        {
          // Runs on success and on failure, so the elapsed time is logged either way.
          logger.info("total spent>>>>"+(System.currentTimeMillis()-startGenTime)+"ms");
        }
    }
}
