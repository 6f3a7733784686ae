/*
 * Base for Runnable tasks built around a file name, column names, a header-skip flag, a
 * BatchContext and a shared BlockingQueue of YkExituser. The constructor stores all five in
 * protected fields, replacing the field defaults, and subclasses supply enumerate(filename,
 * colNames) and run. DUMMY is one static YkExituser instance shared by every subclass.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.bean.ftpBean.YkExituser;
import com.meltano.process.service.ecbsyn.BatchContext;

import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public abstract class EnumerationEngineeExituser implements Runnable {

	protected String fileName = "";
	protected String colNames = "";
	private static Logger logger = Logger.getLogger(EnumerationEngineeExituser.class);
	protected boolean skipHeader = true;
	// 任务所在上下文
	protected BatchContext taskContext = null;
	protected static YkExituser DUMMY = new YkExituser();
	protected BlockingQueue<YkExituser> queue = null;

	/**
	 * 枚举记录生成引擎构造方法
	 * 
	 * @param fileName
	 *            文件路径
	 * @param colNames
	 *            列名
	 * @param skipHeader
	 *            是否跳过标题行（第一行是标题）
	 */
	public EnumerationEngineeExituser(BlockingQueue<YkExituser> queue, String fileName, String colNames,
			boolean skipHeader, BatchContext taskContext) {
		this.fileName = fileName;
		this.colNames = colNames;
		this.skipHeader = skipHeader;
		this.taskContext = taskContext;
		this.queue = queue;
	}

	/**
	 * 枚举记录
	 * 
	 * @param filename
	 * @param colNames
	 */
	public abstract void enumerate(String filename, String colNames) throws Exception;

	/**
	 * 任务执行方法
	 * 
	 * 子类可通过继承重载
	 */
	@Override
	public abstract void run();

}
