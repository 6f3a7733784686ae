/*
 * Loads the tb_log_job rows with status 0 from the wo-video database as LogJobBean objects through
 * one shared instance, returning null after logging if the query fails.
 */
package com.meltano.process.dao.common;

import com.meltano.process.bean.log.LogJobBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class LogJobDao {

	private static LogJobDao instance = new LogJobDao();
	private static Logger logger = Logger.getLogger(LogJobBean.class);
	
	
	private LogJobDao() {
		
	}
	
	public static LogJobDao getInstance() {
		return instance;
	}
	
	public List<LogJobBean> getLogJobs() {
		String sql = "select * from tb_log_job where status=0";
		try {
			return SQLExecutor.queryListWithDBName(LogJobBean.class, "wo-video", sql, new Object[]{});
		} catch (SQLException e) {
			logger.error("获取日志日志信息失败", e);
		}
		return null;
	}
	
}
