/*
 * Builds an EnumerationEnginee by type: "txt" gives a TextEnumerationEnginee over the given queue,
 * file, columns, header flag and context; any other type gives null, and a null type throws
 * NullPointerException from equals.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.BlockingQueue;

public class EnumerationEngineeFactory {
	
	public static EnumerationEnginee getInstance(BlockingQueue<FtpOrderBean> queue,String type,
			String fileName,String colNames,boolean skipHeader,BatchContext taskContext) {
		
		EnumerationEnginee task = null;
		
		if (type.equals(Constants.ENUMERATION_TXT_TASK)) {
			return new TextEnumerationEnginee(queue,fileName,colNames,skipHeader,taskContext);
		}
		return task;
	}
	
	
}
