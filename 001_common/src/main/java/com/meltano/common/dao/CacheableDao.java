/*
 * Lets DAO subclasses put a key and value into a named cache of the EhCacheManager that Spring
 * injects into each instance.
 */
package com.meltano.common.dao;

import com.meltano.common.support.cache.EhCacheManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 带缓存的DAO：子类以@CacheName标注缓存名，在@PostConstruct方法中用addCache预先装载缓存，
 * 缓存管理（CacheManagerAction）刷新时再次调用该方法
 */
public abstract class CacheableDao {

	@Autowired
	private EhCacheManager cacheManager;

	protected void addCache(String cacheName, Object key, Object value) {
		cacheManager.getCache(cacheName).put(key, value);
	}
}
