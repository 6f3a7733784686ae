/*
 * Turns objects into JSON text and JSON text into beans, maps or lists through one shared mapper;
 * jsonToMap and jsonToList just call jsonToBean with the raw Map or List class, so callers get
 * untyped collections.
 */
package com.meltano.process.util;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON与对象互转（Jackson），未知字段忽略，转换失败抛IllegalArgumentException
 */
public class JsonUtil {

	/**
	 * Built once and shared by every call; a configured ObjectMapper is thread-safe, so nothing
	 * may reconfigure it after this point.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String objectToJson(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException("对象转JSON失败", e);
		}
	}

	public static <T> T jsonToBean(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			throw new IllegalArgumentException("JSON转对象失败：" + json, e);
		}
	}

	public static Map jsonToMap(String json) {
		return jsonToBean(json, Map.class);
	}

	public static List jsonToList(String json) {
		return jsonToBean(json, List.class);
	}
}
