/*
 * Base for batch jobs: the constructor stores the shared BatchContext, and subclasses such as
 * BatchImportTask do the work in doBatch.
 */
package com.meltano.process.service.ecbsyn;

import org.apache.log4j.Logger;

public abstract class BatchTask 
{
	 private static Logger logger = Logger.getLogger(BatchTask.class);
	//导入类型：TXT
	 public static final String TXT_IMP_EXP = "101";
	//导入类型：EXCEL
	 public static final String EXCEL_IMP_EXP = "102";
	
    //运行中
    public static final String TASK_RUNNING = "2";
    //执行成功
    public static final String TASK_FINISHED = "4";
    //执行失败
    public static final String TASK_FAILED = "5";
    
    protected BatchContext taskContext = null;//批量控制参数
    
    public BatchTask(BatchContext taskContext) 
    {   this.taskContext = taskContext;   }

    /**
     * Runs on the caller's thread; a subclass may leave threads running after it returns.
     */
    public abstract void doBatch() throws Exception;
}
