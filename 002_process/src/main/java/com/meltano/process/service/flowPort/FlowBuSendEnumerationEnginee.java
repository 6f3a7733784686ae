/*
 * Produces work for a shared blocking queue: when run, it updates timed-out send records, loads
 * the pending resend rows and puts each one on the queue. It then always appends the DUMMY end
 * marker so that queue consumers know to stop.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.bean.flowPort.FlowBuSendHandle;
import com.meltano.process.dao.flowPort.FlowBuSendDao;
import com.meltano.process.dao.flowPort.YoutuFlowSendDao;
import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * 流量补送操作类
 *
 */
public class FlowBuSendEnumerationEnginee extends EnumerationEnginee {


	public FlowBuSendEnumerationEnginee(BlockingQueue<Object> queue, String fileName, String colNames, boolean skipHeader, BatchContext taskContext) {
		super(queue, fileName, colNames, skipHeader, taskContext);

	}
	
	
	@Override
	public void enumerate(String fileName,String strKeys) throws Exception {
		// Runs on every call, before the fetch, even when no rows follow.
		YoutuFlowSendDao.getInstance().UpdateFirstTimeOut();
		List<FlowBuSendHandle> list = new ArrayList<FlowBuSendHandle>();
		String type = taskContext.getProvince();
		list = FlowBuSendDao.getInstance().getFlowBuSendData();
		System.out.println("要处理的类型："+type+"，要处理的数据条数："+(list!=null?list.size():0));
		if(list == null || list.size()<=0)
			return;
        for (FlowBuSendHandle obj : list) 
        	queue.put(obj);
	}

	@Override
	public void run() {
		try {
			enumerate(null,null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Placed in finally so consumers still stop when enumerate throws; a failed put is
				// swallowed.
				queue.put(DUMMY);
			} catch (Exception e) {
			}
		}
	}
}
