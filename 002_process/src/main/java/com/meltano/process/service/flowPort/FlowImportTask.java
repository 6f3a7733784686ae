/*
 * Consumes the shared queue: each item is wrapped in a one-element list and ordered through
 * FlowOrderPort with the context's province until the DUMMY marker arrives. The latch is counted
 * down on every exit, so a waiting coordinator learns that this thread has finished.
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
 * 流量包下单处理线程
 *
 */
public class FlowImportTask implements Runnable {
	
	private static Logger logger = Logger.getLogger(FlowImportTask.class);
	private static final Logger iflog = Logger.getLogger("net");
	private BatchContext taskContext = null;
	private CountDownLatch threadSignal=null;
	BlockingQueue<Object> queue = null;
	public FlowImportTask(BlockingQueue<Object> queue, BatchContext taskContext,CountDownLatch threadSignal) {
		this.taskContext = taskContext;
		this.threadSignal=threadSignal;
		this.queue = queue;
	}
	
	@Override
	public void run() {
		try {
			boolean done = false;
			while (!done) {
				// The 1000 limit only bounds the inner loop; the outer loop keeps taking items
				// until done is set.
				for (int i = 0; i < 1000; i++) {
					Object data = queue.take();
					iflog.debug(data);
					if (data == EnumerationEnginee.DUMMY) {
						// Puts the marker back so other consumers sharing this queue also stop.
						queue.put(data);
						done = true;
						break;
					}
					List<Object> list = new LinkedList<Object>();
					list.add(data);
					FlowOrderPort.orderPkg(list,taskContext.getProvince());
				}
			}
		} catch (Exception e) {
			logger.error("import file into db error:"+e.getMessage(), e);
			try {
				Thread.interrupted();
			} catch (Exception e2) {
			}
			try {
				// On failure the marker is queued so that the other consumers still end.
				queue.put(EnumerationEnginee.DUMMY);
			} catch (Exception e2) {
			}
		}finally{
			threadSignal.countDown();
		}
	}
}
