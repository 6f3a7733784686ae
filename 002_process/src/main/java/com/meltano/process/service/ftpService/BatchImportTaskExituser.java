/*
 * Imports one file using a producer and consumer design. An enumerator from
 * EnumerationEngineeFactoryExituser fills a bounded queue of YkExituser records on its own thread.
 * Five threads share one ImportTaskExituser and drain that queue. The calling thread waits on a
 * CountDownLatch of five, then logs the total time spent.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class BatchImportTaskExituser extends BatchTask
{
  private static Logger       logger=Logger.getLogger(BatchImportTask.class);
  private final int           TASK_THREAD=5;
  /**
   * The queue is bounded at 10000, so the enumerator blocks when the importers fall behind.
   */
  private final int           TASK_LIST_SIZE=10000;
  private String         fileType;
  private String         fileName;
  private String         colNames;
  public BatchImportTaskExituser(String fileType,String fileName,String colNames,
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
      long startGenTime=0;
      long endGenTime  =0;
      try
        {
          startGenTime=System.currentTimeMillis();
          logger.info(">>>>>>>>>>start importing");
          BlockingQueue<YkExituser> queue=new ArrayBlockingQueue<YkExituser>(TASK_LIST_SIZE);
          EnumerationEngineeExituser enumerator=EnumerationEngineeFactoryExituser.
                        getInstance(queue,fileType,fileName,colNames,taskContext.isHeadSkip(),taskContext);
          // When the factory returns null, no threads start and the method returns normally,
          // logging only the elapsed time.
          if(enumerator!=null)
            {
              //启动枚举线程
              new Thread(enumerator).start();
              CountDownLatch threadSignal = new CountDownLatch(TASK_THREAD);
              //启动导入线程
              ImportTaskExituser importTask=new ImportTaskExituser(queue,taskContext,threadSignal);
              for(int i=0;i<TASK_THREAD;i++)
                {
                  new Thread(importTask,"bryant"+(i+1)).start();
                }
              // Returns only after the latch has been counted down five times. The latch is passed
              // to ImportTaskExituser, so these counts come from the import threads.
              threadSignal.await();
              System.err.println(fileName+"-----------------------------------------执行完成");
            }
        }
      catch(Exception e)
        {
          logger.error("import file error: "+e.getMessage(), e);
          // Restores the interrupt flag that await cleared before the exception is wrapped and
          // rethrown.
          if(e instanceof InterruptedException)
            {
              Thread.currentThread().interrupt();
            }
          throw new RuntimeException("import file error: "+e.getMessage(), e);
        }
      finally
        {
          endGenTime=System.currentTimeMillis();
          logger.info("total spent>>>>"+(endGenTime-startGenTime)+"ms");
        }
    }
}
