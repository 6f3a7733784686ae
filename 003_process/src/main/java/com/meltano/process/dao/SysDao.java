/*
 * Takes values from the net3g database clock and sequence, so they agree with times and ids
 * written inside SQL elsewhere. Each method runs a one-row query against dual, reads row 0, column
 * 0, and wraps SQLException in ServiceException.
 */
package com.meltano.process.dao;

import com.meltano.process.exception.ServiceException;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class SysDao {
    
    public Date getSysdate() {
        String sql = "select sysdate from dual";
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.executePrepared();
            return pdb.getDate(0, 0);
        } catch (SQLException e) {
            throw new ServiceException("获取系统时间失败", e);
        }
    }
    
    public String getLastDay() {
        // Returns the last day of the current month as an eight-character yyyymmdd string whose
        // final two digits are 28, 29, 30 or 31, depending on the month.
        String sql = "select to_char(last_day(trunc(sysdate)),'yyyymmdd') from dual";
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.executePrepared();
            return pdb.getString(0, 0);
        } catch (SQLException e) {
            throw new ServiceException("获取系统时间失败", e);
        }
    }
    
    public String getID() {
        // Produces a 14-digit yyyyMMddhh24miss timestamp followed by the next SEQ_COMMON6 value.
        // The sequence keeps ids distinct within the same second, and the id grows longer as the
        // sequence value gains digits.
        String sql = "select to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval from dual";
        PreparedDBUtil pdb = new PreparedDBUtil();
        try {
            pdb.preparedSelect("net3g", sql);
            pdb.executePrepared();
            return pdb.getString(0, 0);
        } catch (SQLException e) {
            throw new ServiceException("获取序号失败", e);
        }
    }
}
