/*
 * Runs a FlowBatchImportTask for one type: the type is carried in the batch context's province
 * field, header skipping is off, and any exception from the batch run is printed and swallowed.
 */
package com.meltano.process.service.flowPort;

import com.meltano.process.service.ecbsyn.BatchContext;
import com.meltano.process.service.ftpService.BatchTask;

import org.apache.log4j.Logger;

public class FlowSendService {
	private static Logger logger = Logger.getLogger(FlowSendService.class);
	private String type;
	
	public FlowSendService(String type) {
		super();
		this.type = type;
	}

	public void order(){
		try {
			BatchContext taskContext = new BatchContext();
            taskContext.setHeadSkip(false);
            taskContext.setProvince(type);

            BatchTask task = new FlowBatchImportTask("youtu", "", "", taskContext);
        	task.doBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
