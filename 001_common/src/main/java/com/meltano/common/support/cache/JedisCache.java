/*
 * Delegates every ICache operation to the cache obtained from the CacheManager singleton.
 * initCache must run before any other method, because until then the delegate field is null and
 * each call throws NullPointerException.
 */
package com.meltano.common.support.cache;

import com.meltano.cache.CacheManager;
import com.meltano.cache.ICache;

import java.util.Map;

public class JedisCache implements ICache {

    private ICache cache;

    /**
     * Each call fetches the delegate again and replaces the current one.
     */
    protected void initCache() {
        this.cache = CacheManager.getInstance().getCache();
    }

    @Override
    public Map<String, String> get(String catalog) throws Exception {
        return this.cache.get(catalog);
    }

    @Override
    public String get(String catalog, String key) throws Exception {
        return this.cache.get(catalog, key);
    }

    @Override
    public void remove(String catalog) throws Exception {
        this.cache.remove(catalog);
    }

    @Override
    public void remove(String catalog, String key) throws Exception {
        this.cache.remove(catalog, key);
    }

    @Override
    public void removeAll() throws Exception {
        this.cache.removeAll();
    }

    @Override
    public void set(String catalog, String key, Object value) throws Exception {
        this.cache.set(catalog, key, value);
    }

}
