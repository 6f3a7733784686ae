/*
 * Writes log records to the database by building INSERT statements with #[name] placeholders and
 * passing them to SQLExecutor. Rows are given either as maps, in which case the columns come from
 * the first map's keys, or as beans annotated with LogDB, whose properties supply the columns.
 * Each row's id is built in SQL from the current time followed by the next SEQ_COMMON6 value.
 * getAllLogJobs reads the log jobs from the net3g data source.
 */
package com.meltano.process.log.dao;

import com.meltano.process.annotation.LogDB;
import com.meltano.process.bean.log.LogJobBean;
import com.meltano.process.util.SQLParamsUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LogDao {
	
	/**
	 * A column name must start with a letter and then use only letters, digits, _, $ or #.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*"); //$NON-NLS-1$
	
	public List<LogJobBean> getAllLogJobs() throws SQLException{
		String sql = "select * from tb_log_job where status = 0 and filepath is not null"; //$NON-NLS-1$
		return SQLExecutor.queryListWithDBName(LogJobBean.class, "net3g", sql); //$NON-NLS-1$
	}
	
	public void addLogs(LogJobBean logJob, List<Map<String, Object>> datas) throws Exception{
		String sql = null;
		try {
			if(datas != null && datas.size() > 0){
				Map<String, Object> data = datas.get(0);
				// Columns are taken from the first map only, so every map in the batch must carry
				// the same keys.
				sql = getSql(logJob.getTablename(), data);
				SQLExecutor.insertBeans(logJob.getDbname(), sql, SQLParamsUtil.getListSQLParams(datas));
			}
		} catch (Exception e) {
			// sql is still null here if the failure happened before the statement was built.
			System.out.println("[sql]==>" + sql);
			throw e;
		}
	}
	
	public void addLog(Object logBean) throws Exception{
		LogDB logDB = logBean.getClass().getAnnotation(LogDB.class);
		// Beans without a LogDB annotation are skipped without any error.
		if(logDB != null){
			String sql = getSql(logDB.table(), logBean);
			SQLExecutor.insertBean(logDB.dataSource(), sql, logBean);
		}
	}
	
	/**
	 * Example: table T with keys {a} gives "insert into T(id,a) values (to_char(sysdate,
	 * 'yyyymmddhh24miss') || SEQ_COMMON6.nextval,#[a])".
	 */
	private String getSql(String tableName, Map<String, Object> data){
		StringBuffer buffer = new StringBuffer();
		StringBuffer keyBuf = new StringBuffer();
		StringBuffer valueBuf = new StringBuffer();
		buffer.append("insert into ").append(tableName); //$NON-NLS-1$
		keyBuf.append("id"); //$NON-NLS-1$
		valueBuf.append("to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval"); //$NON-NLS-1$
		for(String key : data.keySet()){
			// The return value is not used; the call only rejects a bad key by throwing before
			// that key reaches the SQL text.
			columnName(key);
			keyBuf.append(",").append(key); //$NON-NLS-1$
			valueBuf.append(",").append("#[").append(key).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		buffer.append("(").append(keyBuf).append(") values (").append(valueBuf).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return buffer.toString();
	}
	
	private String columnName(String key){
		if(key == null || !COLUMN_NAME.matcher(key).matches()){
			throw new IllegalArgumentException("invalid column name: " + key); //$NON-NLS-1$
		}
		return key;
	}
	
	private String getSql(String tableName, Object logBean) throws Exception{
		StringBuffer buffer = new StringBuffer();
		StringBuffer keyBuf = new StringBuffer();
		StringBuffer valueBuf = new StringBuffer();
		buffer.append("insert into ").append(tableName); //$NON-NLS-1$
		keyBuf.append("id"); //$NON-NLS-1$
		valueBuf.append("to_char(sysdate, 'yyyymmddhh24miss') || SEQ_COMMON6.nextval"); //$NON-NLS-1$
		
		PropertyDescriptor[] props = Introspector.getBeanInfo(logBean.getClass()).getPropertyDescriptors();
		if(props != null){
			for(PropertyDescriptor prop : props){
				// The class and exception properties are not columns; every other readable or
				// writable bean property becomes one.
				if ("class".equals(prop.getName()) || "exception".equals(prop.getName())) continue; //$NON-NLS-1$ //$NON-NLS-2$
				keyBuf.append(",").append(prop.getName()); //$NON-NLS-1$
				valueBuf.append(",").append("#[").append(prop.getName()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		
		buffer.append("(").append(keyBuf).append(") values (").append(valueBuf).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return buffer.toString();
	}
	
	public static void main(String[] args) throws SQLException {
		System.out.println(new LogDao().getAllLogJobs());
		
	}
}
