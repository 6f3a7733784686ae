/*
 * Reads string values from properties resource bundles, using the bundle named config by default,
 * and caches each loaded bundle by base name in one shared static map. Both lookups go through the
 * synchronized loader, so concurrent callers load a given bundle only once. A missing key is
 * logged and returned as an empty string instead of an exception.
 */
package com.meltano.process.util.videoprocess;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * @classDescription 配置文件获取工具类
 */
public class Config {
	
	private static Logger log = Logger.getLogger(Config.class);
	/**
	 * Maps each base name to its loaded ResourceBundle; it is only read or written inside the
	 * synchronized getResourceBundle.
	 */
	private static HashMap bundles = new HashMap();
	private final static String BASE_NAME = "config";	// 默认的配置文件名
	
	/**
	 * 获取默认配置文件的value
	 * @param key
	 * @return
	 */
	public static String getString(String key){
		try {
			return getResourceBundle(BASE_NAME).getString(key);
		} catch (MissingResourceException e) {
			String msg = MessageFormat.format("\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd'{0}\ufffd\ufffd\ufffd\ufffd{1}.properties",
					key, BASE_NAME.replaceAll("\\.", "/"));
			System.out.println(msg);
			log.error(msg, e);
			// A missing bundle lands here too, because getBundle throws the same
			// MissingResourceException; callers get an empty string, never null.
			return ""; 
		}
	}
	
	/**
	 * 根据指定配置文件获取value
	 * @param baseName
	 * @param key
	 * @return
	 */
	public static String getString(String baseName, String key){
		try {
			return getResourceBundle(baseName).getString(key);
		} catch (MissingResourceException e) {
			log.error("\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\"" + key + "\", \ufffd\ufffd\ufffd\ufffd"
					+ baseName.replaceAll("\\.", "/") + ".properties", e);
			return "";
		}
	}
	
	/**
	 * The lock makes the check-then-put step atomic, so two threads cannot both load and store the
	 * same base name.
	 */
	private synchronized static ResourceBundle getResourceBundle(String baseName){
		ResourceBundle bundle = (ResourceBundle) bundles.get(baseName);
		if(bundle == null){
			bundle = ResourceBundle.getBundle(baseName);
			bundles.put(baseName, bundle);
		}
		return bundle;
	}
	
	public static void main(String[] args) {
		System.out.println(getString("corePoolSize"));
	}
}
