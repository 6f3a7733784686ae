package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.FtpOrderBean;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.BlockingQueue;

/**
 * Base for runnable engines that enumerate records (a file's FtpOrderBean orders, or the flow
 * packages' rows) into a shared queue, ending the stream with DUMMY. Subclasses implement
 * enumerate and run.
 */
public abstract class EnumerationEnginee implements Runnable {

	protected String fileName = "";
	protected String colNames = "";
	protected boolean skipHeader = true;
	// 任务所在上下文
	protected BatchContext taskContext = null;
	/**
	 * The end-of-stream marker, compared by identity.
	 */
	public static FtpOrderBean DUMMY = new FtpOrderBean();
	protected BlockingQueue queue = null;

	public EnumerationEnginee(BlockingQueue queue, String fileName, String colNames,
			boolean skipHeader, BatchContext taskContext) {
		this.fileName = fileName;
		this.colNames = colNames;
		this.skipHeader = skipHeader;
		this.taskContext = taskContext;
		this.queue = queue;
	}

	public abstract void enumerate(String filename, String colNames) throws Exception;

	@Override
	public abstract void run();

}
