/*
 * Extends Spring's Ehcache manager so that a lookup for a name with no configured cache creates
 * one from the default cache configuration. The new cache is registered in both the Ehcache
 * manager and this manager, so later lookups find it. The method is synchronized, which keeps
 * concurrent callers from creating the same name twice.
 */
package com.meltano.common.support.cache;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.log4j.Logger;
import org.springframework.cache.Cache;
import org.springframework.cache.ehcache.EhCacheCache;
import org.springframework.cache.ehcache.EhCacheCacheManager;

/**
 * 在Ehcache配置文件中没有指定缓存时，根据默认配置创建缓存.
 */
public class EhCacheManager extends EhCacheCacheManager {

    private static Logger logger = Logger.getLogger(EhCacheManager.class);

    @Override
    public synchronized Cache getCache(String name) {
        Cache cache = super.getCache(name);
        try {
            if (cache == null) {
                logger.debug("Ehcache配置文件没有[" + name + "]缓存，根据默认参数动态创建.");

                CacheConfiguration config = getCacheManager().getConfiguration()
                        .getDefaultCacheConfiguration().clone();
                config.setName(name);

                Ehcache ehcache = new net.sf.ehcache.Cache(
                        config);
                getCacheManager().addCache(ehcache);
                cache = new EhCacheCache(ehcache);
                addCache(cache);
            }
        } catch (Exception e) {
            // If creation failed, the lookup is retried, since the name may already be registered;
            // null is returned only if it is still absent.
            cache = super.getCache(name);
            if (cache == null) {
                logger.error("获取缓存失败", e);
            }
        }
        return cache;
    }

}
