package com.meltano.common.example;

import com.meltano.common.support.cache.EhCacheManager;
import com.meltano.common.support.cache.annotation.CacheName;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Example cache bean: its @PostConstruct method (re)loads the "dictionary" cache, which counts the loads.
 */
@Component
@CacheName("dictionary")
public class DictionaryCache {

	@Autowired
	private EhCacheManager cacheManager;

	private int loads;

	@PostConstruct
	public void load() {
		cacheManager.getCache("dictionary").put("loads", ++loads);
	}
}
