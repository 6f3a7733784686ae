/*
 * Declares clearCache for DAOs that keep a cache of query results.
 */
package com.meltano.process.dao.videoprocess;

/**
 * 定义缓存方法
 *
 */
public interface ICacheDao {

	public void clearCache();
	
}
