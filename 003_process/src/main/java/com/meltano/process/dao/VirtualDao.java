/*
 * Returns the active content IDs mapped to a spid, ordered by SEQ, and caches the list under
 * "virtual" by spid. Through the Spring proxy the console message therefore appears only on a
 * cache miss.
 */
package com.meltano.process.dao;

import com.meltano.common.support.cache.annotation.CacheName;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("virtual")
public class VirtualDao {

	@Cacheable(value = "virtual", key = "#spid")
	public List<HashMap> getConfList(String spid) throws SQLException {
		
		System.out.println("查询数据库短信配置信息");
		// TO_NUMBER sorts SEQ numerically, so "10" comes after "9" rather than before "2".
		String sql = "SELECT  CONTENTID , SPID  FROM TD_CONTENT_SPID_MAPPING  WHERE  STATUS ='0'  AND SPID = ?  ORDER BY  TO_NUMBER(SEQ) ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, spid);
	}
	
}
