/*
 * Holds request parameters in one map that getDataMap returns itself, so callers fill and read it
 * in place.
 */
package com.meltano.common.pipe;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入管道（请求参数）
 */
public class DataInPipe {

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * 获取输入Map
	 */
	public Map<String, Object> getDataMap() {
		return dataMap;
	}
}
