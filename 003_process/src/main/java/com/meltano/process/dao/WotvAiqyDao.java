/*
 * Supports a daily SMS job. It counts the previous day's received ad records and the SMS log rows
 * for a log date, and records each SMS sent. Insert failures are only logged, so the job keeps
 * going.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class WotvAiqyDao {

    private static Logger logger = Logger.getLogger(WotvAiqyDao.class);

    public int queryData() throws SQLException {

        // The window from trunc(sysdate)-1 up to trunc(sysdate) covers the whole previous calendar
        // day.
        String sql = "select count(1) count from TD_WOTVAIQY_RECEIVEAD where inserttime>=trunc(sysdate)-1 and inserttime<trunc(sysdate)";
        return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql));
    }

    public int querySMS(String logdate) throws SQLException {

        String sql = "SELECT count(1) FROM TL_WOTVAIQY_SMS_LOG  where  logdate=?";
        // toInt returns 0 when the field is null or not a number.
        return NumberUtils.toInt(SQLExecutor.queryFieldWithDBName("net3g", sql, logdate));

    }

    /**
     * SQL errors are logged and swallowed, so callers get no signal that the row was not written.
     */
    public void insert(String logdate, String userid, String status) {

        String sql = "insert into TL_WOTVAIQY_SMS_LOG(logdate,smstime,userid,status) values(?,sysdate,?,?)";
        try {
            SQLExecutor.insertWithDBName("net3g", sql, logdate, userid, status);
        } catch (SQLException e) {
            logger.error("insert TL_WOTVAIQY_SMS_LOG 失败", e);
        }
    }

}
