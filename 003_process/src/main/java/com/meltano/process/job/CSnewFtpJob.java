/*
 * Fetches records via CSftpDao.queryByDay and writes each one to the log as JSON when run from
 * main; doProcess has an empty body.
 */
package com.meltano.process.job;

import com.meltano.process.bean.CSftpBean;
import com.meltano.process.dao.CSftpDao;
import com.meltano.process.util.JsonUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;

/**
 * Quartz annotations that ask for job data to be persisted after each run and for no overlapping
 * executions.
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CSnewFtpJob{

    private static Logger log = Logger.getLogger(CSnewFtpJob.class);

    public void doProcess() throws Exception {
    }

    /**
     * Any SQLException from the query propagates out of main, and an empty list produces no log
     * lines.
     */
    public static void main(String[] args) throws SQLException {
        CSftpDao dao = new CSftpDao();
        List<CSftpBean> list = dao.queryByDay();

        for (CSftpBean cSftpBean : list) {
            log.info(JsonUtil.objectToJson(cSftpBean));
        }
    }

}
