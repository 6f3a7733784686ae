/*
 * Reads database-side times and ids from wo-video through one shared instance; each method runs a
 * one-row query against dual, takes the value at row 0, column 0, and rethrows any SQLException as
 * ServiceException.
 */
package com.meltano.process.dao.common;

import com.meltano.process.exception.ServiceException;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class SysDao {

	private static SysDao instance = new SysDao();
	
	private SysDao() {
		
	}
	
	public static SysDao getInstance() {
		return instance;
	}
	
	public Date getSysdate() {
		String sql = "select sysdate from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("wo-video", sql);
			pdb.executePrepared();
			
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			throw new ServiceException("获取系统时间失败", e);
		}
	}
	/**
	 * 获取当月截止时间
	 * @return
	 */
	public Date getSysEOMDate() {
		// last_day gives the month's final day, trunc drops its time, +1 moves to the following
		// midnight and -1/86400 steps back one second, so any moment in March yields 31 March
		// 23:59:59.
		String sql = "select trunc(last_day(sysdate))+1-1/86400 from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("wo-video", sql);
			pdb.executePrepared();
			
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			throw new ServiceException("获取系统时间失败", e);
		}
	}
	
	/**
	 * 获取当天截止时间
	 * @return
	 */
	public Date getSysEODDate() {
		// The same arithmetic on today: midnight, plus one day, minus one second gives 23:59:59 of
		// the current day.
		String sql = "select trunc(sysdate)+1-1/86400 from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("wo-video", sql);
			pdb.executePrepared();
			
			return pdb.getDate(0, 0);
		} catch (SQLException e) {
			throw new ServiceException("获取系统时间失败", e);
		}
	}
	
	public String getID() {
		// The result is the 14 time digits followed by the next SEQ_COMMON6 value, so a sequence
		// value of 57 is simply appended after the seconds.
		String sql = "select to_char(sysdate,'yyyyMMddhh24miss')||SEQ_COMMON6.nextval from dual";
		PreparedDBUtil pdb = new PreparedDBUtil();
		try {
			pdb.preparedSelect("wo-video", sql);
			pdb.executePrepared();
			
			return pdb.getString(0, 0);
		} catch (SQLException e) {
			throw new ServiceException("获取序号失败", e);
		}
	}
}
