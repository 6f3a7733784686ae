/*
 * Looks up rows of TB_SP_INFO on the net3g152 pool and maps them to SpBean, through one shared
 * instance. The default entry for a cpid and type goes through the inherited cache, keyed as
 * cpid#type, and queryByDB splits that key back into its two bind values. Lookups by spid or by
 * product id, and the list of type 2 rows, go straight to the database. Each query logs a failure
 * and returns null instead of throwing.
 */
package com.meltano.process.dao.videoprocess;

import com.meltano.process.bean.videoprocess.SpBean;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class SpDao extends CacheDaoTemplate {
	
	private static Logger log = Logger.getLogger(SpDao.class);
	
	private static SpDao instance = new SpDao();
	
	private  SpDao() {}
	
	public static SpDao getInstance() {
		return instance;
	}
	
	/**
	 * Loads the row for one cache key, which must be cpid and type joined by '#', as querySp
	 * builds it, so values[0] is the cpid and values[1] the type. A key without '#' makes
	 * values[1] throw, and that error is caught, logged and turned into null.
	 */
	protected Object queryByDB(String key) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		String sql = "select * from TB_SP_INFO where cpid = ? and type = ? and isdefault=1";
		
		try {
			String[] values = key.split("#");
			
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, values[0]);
			pdb.setString(2, values[1]);
			
			return pdb.executePreparedForObject(SpBean.class);
			
		} catch (Exception e) {
			
			log.error("查询SP_INFO表出错, sql: " + sql, e);
			
		}
		
		return null;
		
	}
	
	public SpBean querySp(String cpid, String type) {
		
		try {
			// A key such as 1001#2 stands for cpid 1001 and type 2; a cpid that itself holds '#'
			// would split into the wrong bind values in queryByDB.
			return (SpBean)super.getCache(cpid + "#" + type);
		} catch (SQLException e) {
			
			log.error("查询SP_INFO表失败", e);
		
		}
		
		return null;
		
	}
	
	public SpBean querySpBySpid(String spid) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		SpBean bean = null;
		
		String sql = "select * from TB_SP_INFO where spid = ?";
		
		try {

			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, spid);
			
			bean = pdb.executePreparedForObject(SpBean.class);
			
		} catch (Exception e) {
			log.error("查询SP_INFO表出错, sql: " + sql, e);
		}
		
		return bean;
		
	}
	
	public SpBean querySpByProductId(String productId) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		SpBean bean = null;
		
		// The inner order by spid with ROWNUM=1 keeps only the row with the lowest spid when
		// several rows share one product id.
		String sql = "select * from (select * from TB_SP_INFO where vacproductid = ? order by spid) where ROWNUM=1";
		
		try {

			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, productId);
			
			bean = pdb.executePreparedForObject(SpBean.class);
			
		} catch (Exception e) {
			log.error("查询SP_INFO表出错, sql: " + sql, e);
		}
		
		return bean;
		
	}
	
	
	public List<SpBean> queryWoCardSpByProductId(String productId) {
		
		PreparedDBUtil pdb = new PreparedDBUtil();
		
		String sql = "select * from TB_SP_INFO where vacproductid = ? and type = 2";
		
		try {

			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, productId);
			
			// Gives every type 2 row for the product, or null rather than a list when the query
			// fails.
			return pdb.executePreparedForList(SpBean.class);
			
		} catch (Exception e) {
			log.error("查询SP_INFO表出错, sql: " + sql, e);
		}
		
		return null;
		
	}
	
}
