/*
 * Empties the Dictionary Ehcache cache and prints the recivemq dictionary value before and after,
 * so the two reads can be compared.
 */
package com.meltano.process.job;

import com.meltano.common.support.cache.EhCacheManager;
import com.meltano.process.dao.DictionaryDao;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CleanCaheJob {

	@Autowired
	private EhCacheManager cacheManager;

	@Autowired
	private DictionaryDao dictionaryDao;

	public void doProcess() throws Exception {
		System.out.println("清楚缓存JOB启动");
		System.out.println("清除之前=============" + dictionaryDao.getValue("recivemq"));
		clearCache("Dictionary");
		System.out.println("清除之后=============" + dictionaryDao.getValue("recivemq"));
	}

	private void clearCache(String cacheName) throws Exception {
		// The existence check comes first because Ehcache's getCache returns null for an unknown
		// name; a missing cache is left alone.
		if (cacheManager.getCacheManager().cacheExists(cacheName)) {
			cacheManager.getCacheManager().getCache(cacheName).removeAll();
		}
	}
}
