/*
 * Looks up string settings held as NAME/VALUE rows in a dictionary table. Each getConfig call goes
 * through getCache to readData, which stamps lastUpdate and runs the query again, so every lookup
 * costs a database round trip. The rows then sit in cacheList, an instance field shared by
 * everyone who uses the single instance from getInstance. If the query fails, the exception is
 * printed and the list from the previous successful read stays in use.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 字典表数据查询
 */
public class DictionryCacheDao {
	/**日志输出*/
	private static Logger log = Logger.getLogger(DictionryCacheDao.class);
	
	/**
	 * Created eagerly when the class loads, so every getInstance caller shares one cacheList and
	 * one lastUpdate.
	 */
	private static DictionryCacheDao singleObj = new DictionryCacheDao();
	
	public static DictionryCacheDao getInstance(){
		return singleObj;
	}
	
	/**更新间隔*/
	private final long REFRESH_INTERVAL = (long) 3;

	
	/**刷新时间*/
	private Date lastUpdate = null;
	
	/**缓存list对象*/
	private List<HashMap> cacheList = null;
	
	
	/**
	 * 基本方法，根据键名获取字典表数据
	 * @param name  String 字典表中的键
	 * @return      String 键对应的值
	 * **/
	public String getConfig(final String name) {
		String value = null;
		// Refreshes cacheList before the search; on failure the earlier list, or null on first
		// use, is searched instead.
		getCache();
		// 如果cache为空，不执行任何操作。
		if(name != null) {
			if(cacheList != null && cacheList.size() > 0) {
		        // The loop has no break, so when several rows share a NAME the VALUE of the last
		        // one in query order is returned. For example, rows (A,"1") and (A,"2") give "2".
		        for(HashMap map : cacheList) {
		        	// "NAME" and "VALUE" must match the column labels selected in readData,
		        	// because each row map is keyed by those labels.
		        	if(name.equals(map.get("NAME"))) {
		        		value = (String) map.get("VALUE");
		        	}
		        }
			}
		}
		return value;
	}
	
	/**
	 * 判断定时器是否超时
	 * @return boolean 是否
	 * **/
	private boolean isTimedout() {
		boolean result = true;
		if (lastUpdate == null) {
			lastUpdate = new Date();
		} else {
			if (distanceByMinute(new Date(), lastUpdate) < REFRESH_INTERVAL) {
				result = false;
			}
		}
		log.info("是否重新查询缓存：" + result);
		return result;
	}
	
	/**
	 * 计算时间差距，返回间隔时间（分钟）
	 * **/
	private long distanceByMinute(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / (60 * 1000);
	}
	
	/**
	 * 获取缓存对象
	 * **/
	protected void getCache() {
		try 
		{
			
			// readData assigns nothing when it throws, so cacheList keeps its previous content in
			// that case.
			cacheList = readData();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		System.out.println(DictionryCacheDao.getInstance().getConfig("youtu1167FlowEndTime"));
	}
	
	/**
	 * 查询字典表数据
	 * @return                                 List<HashMap>
	 * **/
	private List<HashMap> readData() throws SQLException {
		// Set before the query runs, so lastUpdate moves forward even when the query then fails.
		lastUpdate = new Date();
		List<HashMap> resultList = null;
		String sql = "SELECT NAME,VALUE FROM TB_DICTIONRY_INFO ";
		// Runs on the "net3g152" pool with no parameters and maps each row to a HashMap of column
		// label to value.
		resultList = SQLExecutor.queryListBeanWithDBName(HashMap.class,"net3g152", sql, null);
		return resultList;
	}
}
