/*
 * Looks up CP account configuration in TB_CP_ACCOUNT_CONFIG. A lookup by cpid goes through the
 * inherited getCache, with queryByDB overriding the template's database query. A lookup of cpid by
 * sdspid uses this class's own static map, guarded by a lock.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.CpAccountBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CpAccountDao extends CacheDaoTemplate {

	private static Logger log = Logger.getLogger(CpAccountDao.class);
	
	private static CpAccountDao instance = new CpAccountDao();
	
	/**
	 * Entries are only ever added, so a cached cpid stays until restart. A miss is never stored,
	 * so an unknown sdspid queries the database on every call.
	 */
	private static Map<String, String> cacheMap = Collections.synchronizedMap(new HashMap<String, String>());
	private static Object lock = new Object();
	
	private CpAccountDao() {super();}
	
	public static CpAccountDao getInstance() {
		return instance;
	}
	
	@Override
	protected Object queryByDB(String key) {
		PreparedDBUtil pdb = new PreparedDBUtil();
		CpAccountBean bean = null;
		String sql = "select * from TB_CP_ACCOUNT_CONFIG where cpid = ?";
		try {
	        pdb.preparedSelect("net3g152", sql);
	        pdb.setString(1, key);
	        
			// This returns null both when no row matches and when the query fails, because the
			// exception is only logged.
			bean = pdb.executePreparedForObject(CpAccountBean.class);
		} catch (Exception e) {
			log.error("查询CP配置表出错, sql: " + sql, e);
		}
		return bean;
	}
	
	public CpAccountBean queryCpAccount(String key) {
		try {
			return (CpAccountBean)super.getCache(key);
		} catch (SQLException e) {
			log.error("查询CP配置表失败", e);
		}
		// Reached only after an SQLException; a missing CP can also come back as null from the
		// cache.
		return null;
	}
	
	public String queryCpidBySDSpid(String sdspid) {
		String cpid = cacheMap.get(sdspid);
		if(cpid!=null)
			return cpid;
		
		// The lock serializes the database lookups. The map is not re-read after the lock is
		// acquired, so threads that missed at the same time each run the query.
		synchronized(lock) {
			PreparedDBUtil pdb = new PreparedDBUtil();
			// When several rows share an sdspid, ordering by id descending picks the cpid of the
			// highest id.
			String sql = "select cpid from TB_CP_ACCOUNT_CONFIG where sdspid = ? order by id desc";
			try {
		        pdb.preparedSelect("net3g152", sql);
		        pdb.setString(1, sdspid);
		        pdb.executePrepared();
		        if(pdb.size() > 0) {
		        	cpid = pdb.getString(0,0);
		        	cacheMap.put(sdspid, cpid);
		        }
			} catch (Exception e) {
				log.error("查询CP配置表出错, sql: " + sql, e);
			}
		}
		return cpid;
	}
	
}
