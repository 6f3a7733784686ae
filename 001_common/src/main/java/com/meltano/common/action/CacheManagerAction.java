/*
 * Serves cache admin requests on /cache.do, chosen by the action parameter: list returns the cache
 * names from the injected EhCacheManager, reloadCache empties one cache and refills it, and
 * reloadAll clears every cache and then refills each listed name. To refill a cache, it finds the
 * Spring bean whose class carries @CacheName with a matching value and calls that bean's
 * @PostConstruct method again by reflection, so that method serves as the cache's loader. Each
 * reload answers with a json view holding either a success entry or an error entry.
 */
package com.meltano.common.action;

import com.meltano.common.support.cache.EhCacheManager;
import com.meltano.common.support.cache.annotation.CacheName;
import com.meltano.common.support.util.SpringContextUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;

import jxl.common.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 缓存管理：列出缓存、刷新单个缓存或全部缓存
 */
@Controller
@RequestMapping("/cache.do")
public class CacheManagerAction
{
	private static Logger logger = Logger.getLogger(CacheManagerAction.class);

	@Autowired
	private EhCacheManager cacheManager;

	@RequestMapping(params = "action=list")
	public ModelAndView listCaches() throws Exception
	{
		Collection<String> cacheNames = cacheManager.getCacheNames();
		return new ModelAndView("json", "caches", cacheNames);
	}

	@RequestMapping(params = "action=reloadCache")
	public ModelAndView reloadCache(String cacheName)
	{
		ModelAndView view = null;
		try
		{
			// Clearing comes before loading so the init method fills an empty cache. A name with
			// no cache or no matching bean changes nothing but still ends in the success view.
			clearCache(cacheName);
			loadCache(cacheName);
			view = new ModelAndView("json", "success", "缓存刷新成功");

		}
		catch (Exception e)
		{
			// Method.invoke wraps anything the init method throws in InvocationTargetException, so
			// the cause is unwrapped to report the real message.
			Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
			logger.error(cause.getMessage(), e);
			view = new ModelAndView("json", "error", cause.getMessage());
		}
		return view;
	}

	@RequestMapping(params = "action=reloadAll")
	public ModelAndView reloadAll()
	{
		ModelAndView view = null;
		Collection<String> cacheNames = cacheManager.getCacheNames();
		try
		{
			cacheManager.getCacheManager().clearAll();
			for (String cacheName : cacheNames)
			{
				loadCache(cacheName);
			}
			view = new ModelAndView("json", "success", "缓存刷新成功");

		}
		catch (Exception e)
		{
			Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
			logger.error(cause.getMessage(), e);
			view = new ModelAndView("json", "error", cause.getMessage());
		}
		return view;
	}

	private void clearCache(String cacheName) throws Exception
	{
		if (cacheManager.getCacheManager().cacheExists(cacheName))
		{
			cacheManager.getCacheManager().getCache(cacheName).removeAll();
		}
	}

	private void loadCache(String cacheName) throws Exception
	{
		Object bean = getCacheBean(cacheName);
		if (bean != null)
		{
			Method method = getLoadCacheMethod(bean);
			if (method != null)
			{
				method.invoke(bean);
			}
		}
	}

	/**
	 * 在Spring bean中获取标注有CacheName的类
	 * 
	 * @return
	 */
	private Object getCacheBean(String cacheName)
	{
		Map<String, Object> beans = SpringContextUtil.getApplicationContext().getBeansWithAnnotation(CacheName.class);
		Iterator iterator = beans.values().iterator();
		while (iterator.hasNext())
		{
			Object bean = iterator.next();
			// Proxied beans are CGLIB subclasses, so the declared class is resolved before reading
			// @CacheName. The first bean whose value equals cacheName is returned.
			Class<?> clz = getBeanClass(bean);
			CacheName cacheNameAnnotation = clz.getAnnotation(CacheName.class);
			if (cacheNameAnnotation.value().equals(cacheName))
			{
				return bean;
			}

		}
		return null;
	}

	private Class<?> getBeanClass(Object bean)
	{
		if (bean.getClass().getName().indexOf("CGLIB$$") == -1)
		{
			return bean.getClass();
		}
		// A class name containing CGLIB$$ marks a generated subclass whose superclass is the
		// declared bean class; any other class is returned unchanged.
		return bean.getClass().getSuperclass();
	}

	/**
	 * 在标有@CacheName注解的Bean对象中去寻求初始化CACHE的方法，即标注有@PostConstruct
	 * 
	 * @return 返回初始化方法method，没有找到返回null
	 */
	private Method getLoadCacheMethod(Object bean)
	{
		Method[] methods = getBeanClass(bean).getDeclaredMethods();
		for (Method method : methods)
		{
			if (method.isAnnotationPresent(PostConstruct.class))
			{
				// setAccessible allows a private @PostConstruct method to be invoked. Only
				// declared methods are scanned, so an init method inherited from a superclass is
				// not found.
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}

}
