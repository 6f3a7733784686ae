/*
 * Reads one value by name from TB_DICTIONRY_INFO in net3g, with Spring keeping results in the
 * 'Dictionary' cache keyed by the name.
 */
package com.meltano.process.dao;

import com.meltano.common.dao.CacheableDao;
import com.meltano.common.support.cache.annotation.CacheName;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("Dictionary")
public class DictionaryDao extends CacheableDao{

	@Cacheable(value = { "Dictionary" }, key = "#name")
	public String getValue(String name) throws SQLException{
		// Printed only on a cache miss, since a cache hit returns without entering the method
		// body.
		System.out.println("查询数据库");
		String sql = "select value from TB_DICTIONRY_INFO where name = ?";
		return SQLExecutor.queryFieldWithDBName("net3g", sql, name);
	}
	
}
