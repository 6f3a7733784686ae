/*
 * Runs one file through a producer-consumer pipeline. One enumerator thread parses lines into
 * queue, thirty ImportTask threads drain it and compare orders against the database, and one
 * ExportTask thread collects their result lines. Both queues hold at most 10000 entries, so a fast
 * producer blocks until the workers catch up. The DUMMY object marks the end of each queue.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class BatchImportTask extends BatchTask {
	private static Logger logger = Logger.getLogger(BatchImportTask.class);
	private final int TASK_THREAD = 30;
	private final int TASK_LIST_SIZE = 10000;
	private String fileType;
    private String fileName;
    private String colNames;

	public BatchImportTask(String fileType,
		     String fileName,
		     String colNames,		     
	         BatchContext taskContext){
		super(taskContext);
		this.fileType=fileType;
        this.fileName=fileName;
        this.colNames=colNames;
	}

	public void doBatch() throws Exception {
		     logger.info(">>>>>>>>>>doBatch");
		     importFile(fileType, fileName, colNames, this.taskContext);
		
	}
	public void importFile(String fileType, String fileName, String colNames,BatchContext taskContext) {        
        long startGenTime = 0;
        long endGenTime = 0;
        try {
        	startGenTime = System.currentTimeMillis();
        	logger.info(">>>>>>>>>>start importing");
            BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(TASK_LIST_SIZE);
            BlockingQueue<Object> resultQueue = new ArrayBlockingQueue<Object>(TASK_LIST_SIZE);
            
            // Returns null for every type except "changshi", in which case no threads start and
            // the method returns quietly.
            EnumerationEnginee enumerator = EnumerationEngineeFactory.getInstance(queue,fileType,fileName,colNames,taskContext.isHeadSkip(),taskContext);
            if (enumerator != null) {
	            new Thread(enumerator).start();
	            CountDownLatch threadSignal = new CountDownLatch(TASK_THREAD);
	            // One Runnable is shared by all thirty threads; its run method keeps batch state
	            // in locals, so the threads share only the queues, the context and the latch.
	            ImportTask importTask = new ImportTask(queue, resultQueue, taskContext, threadSignal);
	            for (int i = 0; i < TASK_THREAD; i++) {
	                new Thread(importTask, "thread" + (i + 1)).start();
	            }
	            new Thread(new ExportTask(resultQueue, taskContext)).start();
	            // Blocks until every worker has counted down, which each worker does in a finally
	            // block, even after an error.
	            threadSignal.await();
	            // The end marker goes into resultQueue only after all workers finish, so
	            // ExportTask does not stop before the last results arrive; importFile does not
	            // wait for the export or the upload.
	            resultQueue.put(EnumerationEnginee.DUMMY);
	            System.err.println(fileName+"-----------------------------------------执行完成");
            }
        } catch (Exception e) {
            // Errors are logged and rethrown, so doBatch reports the failure to its caller.
            logger.error("import file error: " + e.getMessage(),e);
            // Restores the interrupt flag that was cleared when await threw, before wrapping the
            // exception.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new RuntimeException(e);
        } finally {
            endGenTime = System.currentTimeMillis();
            logger.info("total spent>>>>" + (endGenTime - startGenTime) + "ms");
        }
        
	}
}
