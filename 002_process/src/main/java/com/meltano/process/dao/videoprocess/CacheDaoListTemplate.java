/*
 * Base class for caches that keep one whole query result as a list. A subclass passes the bean
 * class, SQL and data source name to the constructor, and queryByDB runs them. getListCache loads
 * on first use or after clearCache and then serves the stored rows.
 */
package com.meltano.process.dao.videoprocess;

import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("all")
public abstract class CacheDaoListTemplate implements
		ICacheDao {
	private static final Logger log = Logger.getLogger(CacheDaoListTemplate.class);
	private Class clazz;
	private String querySQL;
	private String dataSourceName;  
	
	protected  CacheDaoListTemplate(Class clazz,String querySQL,String dataSourceName)
	{
		this.clazz = clazz;
		this.querySQL = querySQL;
		this.dataSourceName = dataSourceName;
	}
	
	/**
	 * 把需要缓存的List保存在这个变量中
	 */
	protected final List cacheList = new ArrayList();
	
	
	/**
	 * Starts true so that the first getListCache call loads from the database.
	 */
	private boolean isOverdue = true;
	/**
	 * 取得缓存List
	 * @return
	 */
	protected synchronized List getListCache()throws SQLException{
		// Loads once and then serves the same cached list until clearCache. Callers get a copy of
		// it, not the shared instance.
		if (isOverdue) {
			log.debug("缓存已过期，重新查询！");
			System.out.println("数据库查询");
			// The list is cleared before the query. If queryByDB throws, the list stays empty and
			// isOverdue stays true, so the next call retries.
			cacheList.clear();
			List list = queryByDB();
			cacheList.addAll(list);
			isOverdue = false;
		}else{
			System.out.println("缓存查询");
		}
		return new ArrayList(cacheList);
	}

	/**
	 * 按构造时传入的数据源和SQL查询数据库，子类可重写
	 * @return
	 * @throws SQLException
	 */
	protected List queryByDB() throws SQLException{
		// Uses only the constructor's arguments; a subclass may override this to load differently.
		PreparedDBUtil preDBUtil = new PreparedDBUtil();
		preDBUtil.preparedSelect(dataSourceName, querySQL);
		return preDBUtil.executePreparedForList(clazz);
	}
	
	
	@Override
	public synchronized void clearCache() {
		this.isOverdue = true;
	}
	
}
