/*
 * Consumer run by many threads at once over one shared queue. Each thread takes items one at a
 * time and sends each as a one-element list to `FlowBuOrderPort.orderPkg` with the context's
 * province. A thread stops at the DUMMY marker and puts it back, so every other thread sees it
 * too. On any exception the thread puts DUMMY to stop the rest. The latch is always counted down.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * 批量文件取队列数据,插入接口
 */
public class FlowBuImportTask implements Runnable {

	/**
	 * 日志记录类
	 */
	private static Logger logger = Logger.getLogger(FlowBuImportTask.class);
	/**
	 * 接口访问日志
	 */
	private static final Logger iflog = Logger.getLogger("net");

	/**
	 * 参数配置
	 */
	private BatchContext taskContext = null;
	/**
	 * 计数
	 */
	private CountDownLatch threadSignal = null;
	/**
	 * 队列
	 */
	BlockingQueue<Object> queue = null;

	/**
	 * 批量导入初始化方法
	 * @param queue 队列
	 * @param taskContext 参数配置
	 * @param threadSignal 计数
	 */
	public FlowBuImportTask(BlockingQueue<Object> queue, BatchContext taskContext,
			CountDownLatch threadSignal) {
		this.taskContext = taskContext;
		this.threadSignal = threadSignal;
		this.queue = queue;
	}

	/**
	 * 取队列数据并调用接口
	 */
	@Override
	public void run() {
		// Set only when the marker is seen. The outer loop repeats the inner block until then.
		boolean done = false;

		try {
			while (!done) {
				// The 1000-pass inner loop does not group items: each item is still sent on its
				// own, and the outer loop starts another round.
				for (int i = 0; i < 1000; i++) {
					Object data = queue.take();
					iflog.debug(data);
					// 结束标识放回队列，通知其他线程结束
					if (data == EnumerationEnginee.DUMMY) {
						// Putting the marker back lets each of the other consumers take it in turn
						// and stop. Without this, only one thread would end.
						queue.put(data);
						done = true;
						break;
					}
					// A new list is made for each item because `orderPkg` may remove the record
					// from the list it receives.
					List<Object> list = new LinkedList<Object>();
					list.add(data);
					FlowBuOrderPort.orderPkg(list,taskContext.getProvince());
				}
			}
		}catch (Exception e) {
			logger.error("import file into db error:" + e.getMessage(), e);
			try {
				// Clears any interrupt flag so the following `put` is not rejected at once with
				// InterruptedException.
				Thread.interrupted();
			} catch (Exception ex) {
			}
			try {
				// 错误标识，终止所有线程
				queue.put(EnumerationEnginee.DUMMY);
				done = true;
			} catch (Exception ex) {
			}
		}finally{
			// Placed in finally so the waiting batch task is released even when this thread fails.
			this.threadSignal.countDown();
		}
	}
}
