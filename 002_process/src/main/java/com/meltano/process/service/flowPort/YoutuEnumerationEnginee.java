/*
 * Acts as the producer that feeds stored flow-send records onto a shared queue for consumer
 * threads. It first runs a timeout update, then picks one of four queries by the task type in the
 * context. Its run method always queues the DUMMY end marker afterwards.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.flowPort.FlowBussinessHandle;
import com.meltano.process.dao.flowPort.YoutuFlowSendDao;
import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class YoutuEnumerationEnginee extends EnumerationEnginee {

	public YoutuEnumerationEnginee(BlockingQueue<Object> queue,
			String fileName, String colNames, boolean skipHeader,
			BatchContext taskContext) {
		super(queue, fileName, colNames, skipHeader, taskContext);
	}

	@Override
	public void enumerate(String fileName, String strKeys) throws Exception {
		// This update runs before the query, whatever the task type.
		YoutuFlowSendDao.getInstance().UpdateFirstTimeOut();
		List<FlowBussinessHandle> list = new ArrayList<FlowBussinessHandle>();
		// 按任务类型取待处理数据
		String type = taskContext.getProvince();
		if("1".equals(type)){
			list = YoutuFlowSendDao.getInstance().getYoutuFirstData();
		}else if("2".equals(type)){
			list = YoutuFlowSendDao.getInstance().getYoutuSecondData();
		}else if("3".equals(type)){
			list = YoutuFlowSendDao.getInstance().getYoutuCsFirstData();
		}else if("4".equals(type)){
			list = YoutuFlowSendDao.getInstance().getYoutuCsSecondData();
		}
		System.out.println("要处理的类型："+type+"，要处理的数据条数："+(list!=null?list.size():0));
		if (list != null && list.size() > 0) {
			for (FlowBussinessHandle obj : list) {
				// put blocks while the queue is full, so this thread keeps pace with the
				// consumers.
				queue.put(obj);
			}
		} else {
			return;
		}
	}

	@Override
	public void run() {

		try {
			// Both parameters are ignored by this enumerate, so nulls are passed.
			this.enumerate(null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Put in finally so consumers always get the end marker, even after a failure or
				// an empty result.
				queue.put(DUMMY);

			} catch (Exception e) {

			}
		}
	}

}
