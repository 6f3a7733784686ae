/*
 * Gives batch jobs a common base that holds the BatchContext for subclasses and defines shared
 * codes for task type and status. Each subclass does its work in doBatch.
 */
package com.meltano.process.service.ftpService;

import com.meltano.process.service.ecbsyn.BatchContext;

import org.apache.log4j.Logger;

public abstract class BatchTask
{
  private static Logger           logger=Logger.getLogger(BatchTask.class);
  //任务类型定义
  public static final String TXT_IMP_EXP        ="101";
  public static final String EXCEL_IMP_EXP      ="102";
  //任务状态标识
  public static final String TASK_RUNNING       ="2";
  public static final String TASK_FINISHED      ="4";
  public static final String TASK_FAILED        ="5";
  /**
   * Set once by the constructor and read directly by subclasses, for example for skip-header and
   * province settings.
   */
  protected BatchContext     taskContext        =null;
  public BatchTask(BatchContext taskContext)
    {
      this.taskContext =taskContext;
    }
  public abstract void doBatch() throws Exception;
}
