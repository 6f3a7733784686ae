/*
 * Lazily caches one object per key. getCache queries through the subclass's queryByDB on a miss
 * and keeps the result until clearCache empties the map.
 */
package com.meltano.process.dao.videoprocess;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public abstract class CacheDaoTemplate implements
		ICacheDao {
	/**
	 * 把需要缓存的数据按key保存在这个Map中
	 */
	private final Map cacheMap = new HashMap();
	
	/**
	 * 取得缓存数据，未命中时查询数据库并缓存
	 * @return
	 */
	protected synchronized Object getCache(String userMob)throws SQLException{
		// A null result is stored but reads as a miss, so that key is queried again on every call.
		if (cacheMap.get(userMob) != null) {
			return cacheMap.get(userMob);
		}else{
			//子类实现
			Object obj = queryByDB(userMob);
			cacheMap.put(userMob, obj);
			return obj;
		}
	}

	/**
	 *子类重写此方法实现查询数据库
	 * @param userMob
	 * @return
	 * @throws SQLException
	 */
	protected abstract Object queryByDB(String userMob)throws SQLException;
	
	
	@Override
	public synchronized void clearCache() {
		cacheMap.clear();
	}
	
}
