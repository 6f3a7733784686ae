/*
 * Stand-in for the maker's cache library (not served): hands every call on to Redis through
 * jedis. Each catalog is a Redis hash. Host and port come from the system properties
 * redis.host and redis.port (default 127.0.0.1:6379).
 */
package com.meltano.cache;

import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class CacheManager {

	private static final CacheManager instance = new CacheManager();

	private final JedisPool pool = new JedisPool(System.getProperty("redis.host", "127.0.0.1"),
			Integer.getInteger("redis.port", 6379));

	private final ICache cache = new RedisCache();

	public static CacheManager getInstance() {
		return instance;
	}

	public ICache getCache() {
		return cache;
	}

	private class RedisCache implements ICache {

		@Override
		public Map<String, String> get(String catalog) {
			try (Jedis jedis = pool.getResource()) {
				return jedis.hgetAll(catalog);
			}
		}

		@Override
		public String get(String catalog, String key) {
			try (Jedis jedis = pool.getResource()) {
				return jedis.hget(catalog, key);
			}
		}

		@Override
		public void remove(String catalog) {
			try (Jedis jedis = pool.getResource()) {
				jedis.del(catalog);
			}
		}

		@Override
		public void remove(String catalog, String key) {
			try (Jedis jedis = pool.getResource()) {
				jedis.hdel(catalog, key);
			}
		}

		@Override
		public void removeAll() {
			try (Jedis jedis = pool.getResource()) {
				jedis.flushDB();
			}
		}

		@Override
		public void set(String catalog, String key, Object value) {
			try (Jedis jedis = pool.getResource()) {
				jedis.hset(catalog, key, String.valueOf(value));
			}
		}
	}
}
