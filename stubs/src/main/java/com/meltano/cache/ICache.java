/*
 * Stand-in for the maker's cache library (not served): only the members JedisCache calls.
 */
package com.meltano.cache;

import java.util.Map;

/**
 * A cache of catalogs, each a map of keys to string values.
 */
public interface ICache {

	Map<String, String> get(String catalog) throws Exception;

	String get(String catalog, String key) throws Exception;

	void remove(String catalog) throws Exception;

	void remove(String catalog, String key) throws Exception;

	void removeAll() throws Exception;

	void set(String catalog, String key, Object value) throws Exception;
}
