/*
 * Persists parsed log records: saveJsonData builds one parameterized insert from the first map's
 * keys and sends every map as a single batch to the job's database, while saveErrorLog inserts
 * beans into tl_error_log. Each row's id is the current timestamp followed by the next common_seq
 * value.
 */
package com.meltano.process.dao.common;

import com.meltano.common.exception.BusinessException;
import com.meltano.process.bean.log.LogErrorBean;
import com.meltano.process.bean.log.LogJobBean;
import com.meltano.process.service.common.MobService;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogDao {

	private static Logger logger = Logger.getLogger(LogDao.class);
	private static LogDao instance = new LogDao();
	
	private LogDao() {
		
	}
	
	public static LogDao getInstance() {
		return instance;
	}
	
	/**
	 * Every map must yield the same keys in the same iteration order as the first one, because the
	 * column list comes from the first map and values are bound by position; an empty list does
	 * nothing.
	 */
	public void saveJsonData(List<Map<String, Object>> dataList, LogJobBean logJob) throws SQLException, UnsupportedEncodingException {
		if(dataList.size() > 0) {
			
			Map<String, Object> data = dataList.get(0);
			String sql = this.getDataSql(data, logJob.getTablename());
			
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedInsert(logJob.getDbname(), sql);
			
			for(Map<String, Object> mapData : dataList) {
				// The parameter index restarts for each row and starts at 1, matching the ?
				// placeholders that follow the generated id column.
				int i = 0;
				for(String key : mapData.keySet()) {
					Object value = mapData.get(key);
					
					i++;
					if("inserttime".equals(key)) {
						// A value under inserttime must be a java.util.Date; it is bound as a
						// Timestamp.
						pdb.setTimestamp(i, new Timestamp(((Date) value).getTime()));
					} else if("userid".equals(key)) {
						// 用户号码处理，32位标识转换为手机号码
						String strValue = "" + value;
						// Concatenating with an empty string turns a Java null into the text null,
						// so both null and the literal word null are stored as SQL NULL.
						if("null".equals(strValue.trim())) {
							strValue = null;
						} else {
							strValue = strValue.trim();
						}
						// Only a trimmed value of exactly 32 characters is looked up through
						// MobService; if that lookup throws BusinessException, the 32-character
						// value itself is stored.
						if(strValue != null && strValue.length() == 32) {
							try {
								strValue = MobService.getUsermob(strValue);
							} catch (BusinessException e) {
								e.printStackTrace();
							}
						}
						pdb.setString(i, strValue);
					} else {
						String strValue = "" + value;
						if("null".equals(strValue.trim())) {
							strValue = null;
						} else {
							strValue = strValue.trim();
						}
						pdb.setString(i, strValue);
					}
				}
				pdb.addPreparedBatch();
			}
			pdb.executePreparedBatch();
		}
	}
	
	public void saveErrorLog(List<LogErrorBean> logErrors) {
		String sql = "insert into tl_error_log (id, name, filename, line, errorinfo, inserttime) values ("
			     + "to_char(sysdate, 'yyyymmddhh24miss') || common_seq.nextval, #[name],"
			     + " #[filename], #[line], #[errorinfo], sysdate)";
		try {
			SQLExecutor.insertBeans("wo-video", sql, logErrors);
		} catch (SQLException e) {
			logger.error("保存解析日志异常信息失败", e);
		}
	}
	
	private String getDataSql(Map<String, Object> data, String tableName) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into ").append(tableName);
		
		StringBuffer columnBuffer = new StringBuffer();
		StringBuffer valueBuffer = new StringBuffer();
		
		columnBuffer.append("id");
		valueBuffer.append("to_char(sysdate, 'yyyymmddhh24miss') || common_seq.nextval");
		
		for(String key : data.keySet()) {
			columnBuffer.append(",").append(key);
			valueBuffer.append(",?");
		}
		buffer.append("(").append(columnBuffer).append(") values (").append(valueBuffer).append(")");
		return buffer.toString();
	}
	
}
