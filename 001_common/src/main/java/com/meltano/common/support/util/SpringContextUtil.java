/*
 * Keeps the ApplicationContext that Spring passes to this bean in a static field, so code outside
 * Spring can fetch beans by class.
 */
package com.meltano.common.support.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring ApplicationContext，供非Spring管理的类获取Bean
 */
public class SpringContextUtil implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static Object getBean(Class<?> clazz) {
		// Until Spring has called setApplicationContext the field is null, and this call throws
		// NullPointerException.
		return applicationContext.getBean(clazz);
	}
}
