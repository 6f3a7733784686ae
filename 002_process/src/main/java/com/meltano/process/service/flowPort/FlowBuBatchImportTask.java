/*
 * Runs one file import as a producer–consumer pipeline. The factory supplies a producer that fills
 * a bounded queue of 10000 items on its own thread. Thirty threads share one FlowBuImportTask that
 * takes items until it meets the end marker, sending each to FlowBuOrderPort. Each consumer counts
 * the latch down in its finally block, so `importFile` returns once every consumer has stopped,
 * whether at the marker or after an error. An unsupported `fileType` starts nothing.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.EnumerationEnginee;
import com.meltano.process.service.ftpService.BatchTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * 批量文件读取,并发数据到接口
 */
public class FlowBuBatchImportTask extends BatchTask {

	private static Logger logger = Logger.getLogger(FlowBuBatchImportTask.class);
	
	/**
	 * 线程数量
	 */
	private final int TASK_THREAD = 30;

	/**
	 * 队列容量
	 */
	private final int TASK_LIST_SIZE = 10000;

	/**
	 * These three values are stored at construction and passed unchanged to `importFile` by
	 * `doBatch`.
	 */
	private String fileType;
	private String fileName;
	private String colNames;

	/**
	 * 初始化批量导入文件参数类
	 * 
	 * @param fileType youtu
	 * @param fileName
	 * @param colNames
	 * @param taskContext
	 */
	public FlowBuBatchImportTask(String fileType, String fileName, String colNames,
			BatchContext taskContext) {
		super(taskContext);

		this.fileType = fileType;
		this.fileName = fileName;
		this.colNames = colNames;

	}

	/**
	 * 调用导入文件方法
	 */
	@Override
	public void doBatch() throws Exception {
		logger.info(">>>>>>>>>>doBatch");
			importFile(this.fileType,this.fileName,this.colNames,this.taskContext);
	}

	/**
	 * 逐行读取文件内容，并入库
	 * 
	 * @param fileType
	 *            youtu或flowbusend
	 * @param fileName
	 * @param colNames
	 * @param taskContext
	 */
	public void importFile(String fileType,String fileName, String colNames,   BatchContext taskContext) {
		long startGenTime = 0;
		long endGenTime = 0;
		try {
			startGenTime = System.currentTimeMillis();
			logger.info(">>>>>>>>>>start importing");
			
			// 创建队列
			BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(this.TASK_LIST_SIZE);
			// 生产者，将解析文件的内容放在队列中
			EnumerationEnginee enumerator = EnumerationEngineeFactory.getInstance(queue,fileType,
					fileName,colNames,taskContext.isHeadSkip(), taskContext);
			// 逐行解析文件内容
			if (enumerator != null) {
				// The producer's puts block while the queue holds 10000 items, which bounds memory
				// use when consumers are slower than parsing.
				Thread enumeratorThread = new Thread(enumerator);
				enumeratorThread.start();
				// The latch starts at 30, one count per consumer. FlowBuImportTask decrements it
				// in a finally block, so an error in a consumer still releases the wait.
				CountDownLatch threadSignal = new CountDownLatch(this.TASK_THREAD);
				
				// All 30 threads run this same Runnable instance, so they share its queue, context
				// and latch fields.
				FlowBuImportTask importTask = new FlowBuImportTask(queue, taskContext, threadSignal);
				for (int i = 0; i < this.TASK_THREAD; i++) {
					Thread subThread = new Thread(importTask, "thread" + (i + 1));
					subThread.start();
				}
				// Blocks until all 30 consumers have finished. The producer thread is not joined.
				threadSignal.await();
				System.err.println(fileName+"-----------------------------------------执行完成" );
			}
		} catch (Exception e) {
			// Errors, including interruption of await, are logged and rethrown, so doBatch
			// does not complete normally.
			logger.error("import file error: " + e.getMessage(), e);
			// The interrupt flag is cleared when InterruptedException is thrown; setting it again
			// keeps the interruption visible to callers.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			// The exception is rethrown unchecked because `importFile` declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}finally
		{
			// Always logs the elapsed time, including when no producer was created or when the
			// import failed.
			endGenTime = System.currentTimeMillis();
			logger.info("total spent>>>>" + (endGenTime - startGenTime) + "ms");
		}
	}
}
