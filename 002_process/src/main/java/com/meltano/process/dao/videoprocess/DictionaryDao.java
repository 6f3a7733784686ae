/*
 * Reads the single value stored for a name in TB_DICTIONRY_INFO on the "net3g152" pool.
 */
package com.meltano.process.dao.videoprocess;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.cache.annotation.Cacheable;

/**
 * 此类用于查询字典信息
 */
public class DictionaryDao {

	private static Logger logger = Logger.getLogger(DictionaryDao.class);
	private static DictionaryDao instance = new DictionaryDao();
	private DictionaryDao()
	{		
	}
	public static DictionaryDao getInstance()
	{
		return instance;
	}
	/**
	 * Spring caches the result in "Dictionary" keyed by name, but only when the call goes through
	 * a Spring-managed proxy rather than directly on this object.
	 */
	@Cacheable(value="Dictionary",key="#name")
	public String getValue(String name) throws SQLException {
		String sql = "select value from TB_DICTIONRY_INFO where name = ?";
		return SQLExecutor.queryFieldWithDBName("net3g152", sql, new Object[]{name});
	}
	
}
