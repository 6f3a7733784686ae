/*
 * Picks the enumerator for a file type: "changshi" gives a ChangshiEnumerationEnginee and any
 * other value gives null, which BatchImportTask treats as nothing to import. A null type throws
 * NullPointerException.
 */
package com.meltano.process.service.ecbsyn;

import com.meltano.process.service.ftpService.EnumerationEnginee;

import java.util.concurrent.BlockingQueue;

public class EnumerationEngineeFactory {
	public static EnumerationEnginee getInstance(BlockingQueue<Object> queue,
			String type, String fileName, String colNames,
			boolean skipHeader, BatchContext taskContext) {
		EnumerationEnginee task = null;
		if (type.equals(Constants.ENUMERATION_CHANGSHI_TASK)) {
			task = new ChangshiEnumerationEnginee(queue, fileName, colNames,
					skipHeader,taskContext);
		}
		return task;
	}
	
	
}
