/*
 * Works like EnumerationEngineeFactory for exit users: "txt" gives a
 * TextEnumerationEngineeExitUser fed by a BlockingQueue of YkExituser; any other type gives null,
 * and a null type throws NullPointerException.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.BlockingQueue;

public class EnumerationEngineeFactoryExituser {
	
	public static EnumerationEngineeExituser getInstance(BlockingQueue<YkExituser> queue, String type,
			String fileName,String colNames,boolean skipHeader,BatchContext taskContext) {
		
		EnumerationEngineeExituser task = null;
		
		if (type.equals(Constants.ENUMERATION_TXT_TASK)) {
			return new TextEnumerationEngineeExitUser(queue,fileName,colNames,skipHeader,taskContext);
		}
		return task;
	}
	
	
}
