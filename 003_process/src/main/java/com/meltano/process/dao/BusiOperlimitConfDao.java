/*
 * Returns the active operation-limit rows (cpid, spid, operation type, channel, data source, IP)
 * for one spid. Spring caches them under "BusiOperlimit", keyed by that spid.
 */
package com.meltano.process.dao;

import com.meltano.common.support.cache.annotation.CacheName;
import com.frameworkset.common.poolman.SQLExecutor;

import java.util.HashMap;
import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheName("BusiOperlimit")
public class BusiOperlimitConfDao {
	
	@Cacheable(value="BusiOperlimit", key="#name")
	public List<HashMap> getValue(String name) throws Exception{
		// Prints only when the method body runs, so through the Spring proxy it marks cache
		// misses.
		System.out.println("查询数据库");
		String sql = "SELECT CPID,SPID,OPERTYPE,CHANNEL,DATASRC,IP FROM TB_SP_OPERLIMIT_CONF WHERE STATUS = '0' AND SPID = ? ";
		return SQLExecutor.queryListWithDBName(HashMap.class, "net3g", sql, new Object[]{name});
	}
	
	/**
	 * Calls getValue twice on a plain instance; without the Spring proxy, both calls go to the
	 * database.
	 */
	public static void main(String[] args) {
		BusiOperlimitConfDao dao = new BusiOperlimitConfDao();
		try {
			System.out.println(dao.getValue("99144186"));
			System.out.println(dao.getValue("99144186"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
