/*
 * Starts a resend batch: it builds a context whose province holds the given type and that does not
 * skip a header, then runs a batch task named flowbusend.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.BatchTask;

import org.apache.log4j.Logger;

/**
 * 流量补送对外接口管理类
 *
 */
public class FlowBuSendService {
	private static Logger logger = Logger.getLogger(FlowBuSendService.class);
	private String type;
	
	public FlowBuSendService(String type)
	{
		this.type = type;
	}   

	/**
	 * 流量补送对外接口管理方法
	 */
    public void order( )   {   
        try{   
	    	BatchContext taskContext = new BatchContext();
	    	taskContext.setHeadSkip(false);
	    	taskContext.setProvince(type);
	    	BatchTask task =  new FlowBuBatchImportTask("flowbusend", "", "", taskContext);
	    	task.doBatch();
        	
        }catch(Exception e){   
        	// Errors are only printed, so callers never see them.
        	e.printStackTrace();   
        } 
    }
   
}
