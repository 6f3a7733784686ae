/*
 * Quartz job that runs one database operation, described by a SQLJobBean stored under the key
 * "data" in the job's data map. When isprocedure is 1, it calls the named stored procedure with no
 * arguments on the bean's named pool. Any other value runs the bean's sql text as an update
 * statement. SQL failures are logged with the bean's name and swallowed, so the scheduler never
 * sees the run fail.
 */
package com.meltano.process.job;

import com.meltano.process.bean.SQLJobBean;
import com.meltano.process.dao.SQLJobDao;
import com.frameworkset.common.poolman.CallableDBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 执行配置的存储过程或sql语句
 */

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class SQLJob implements Job {
    private static Logger logger = Logger.getLogger(SQLJob.class);

    public SQLJob() {
        
    }

    public void execute(JobExecutionContext context) throws JobExecutionException {

        // The scheduling code must put the bean under "data"; a missing entry makes the cast yield
        // null and the next line throws a NullPointerException.
        SQLJobBean sqlJob = (SQLJobBean) context.getJobDetail().getJobDataMap().get("data");
        logger.info("SQLJob ..... ");
        if (sqlJob.getIsprocedure()==1) {
            //调用执行存储过程的方法
            executeCallable(sqlJob);
        }else{
            executeSQL(sqlJob);
        }
    }

    private void executeCallable(SQLJobBean sqlJob) {
        // 调用存储过程
        CallableDBUtil dbUtil = new CallableDBUtil();
        // JDBC escape syntax with empty parentheses, so the procedure must take no parameters; the
        // name is inserted as it stands.
        dbUtil.prepareCallable(sqlJob.getDbname(), "{call " + sqlJob.getName() + "()}");
        try {
            dbUtil.executeCallable();
        } catch (SQLException e) {
            logger.error("存储过程[" + sqlJob.getName() + "]执行失败", e);
        }
    }
    
    private void executeSQL(SQLJobBean sqlJob){
        //执行sql语句
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            // No parameters are bound, so the configured sql must be complete without ?
            // placeholders.
            pdb.preparedUpdate(sqlJob.getDbname(), sqlJob.getSql());
            pdb.executePrepared();
        } catch (SQLException e) {
            logger.error("sql语句[" + sqlJob.getName() + "]执行失败", e);
        }
        
    }

    /**
     * Loads every bean from SQLJobDao and runs each in turn, using the same procedure-or-sql
     * choice as execute.
     */
    public static void main(String[] args) throws Exception {
        //test
        List<SQLJobBean> reportSQLs = SQLJobDao.getInstance().queryAllJob();
        SQLJob sj = new SQLJob();
        for (SQLJobBean sqlJob : reportSQLs) {
            System.out.println("sqlJob.getIsprocedure()="+sqlJob.getIsprocedure());
            if (sqlJob.getIsprocedure()==1) {
                //调用执行存储过程的方法
                sj.executeCallable(sqlJob);
            }else{
                sj.executeSQL(sqlJob);
            }
        }
    }
}
