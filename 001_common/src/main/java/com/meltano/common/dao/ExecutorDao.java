/*
 * Base for DAOs that gives each subclass a ConfigSQLExecutor loaded from an XML file named after
 * the class. For CGLIB-generated subclasses, executor stays null.
 */
package com.meltano.common.dao;

import com.frameworkset.common.poolman.ConfigSQLExecutor;

import org.apache.log4j.Logger;

public abstract class ExecutorDao
{

	protected ConfigSQLExecutor executor;

	private static Logger logger = Logger.getLogger(ExecutorDao.class);

	public ExecutorDao()
	{
		initExecutor();
	}

	private void initExecutor()
	{

		String className = getClass().getSimpleName();
		if (className.indexOf("$$EnhancerByCGLIB$$") == -1)
		{
			String packageName = getClass().getPackage().getName();
			// For example, class UserDao in package com.a.dao maps to com/a/dao/UserDao.xml.
			String dbXml = packageName.replaceAll("\\.", "/") + "/" + className + ".xml";
			logger.debug("加载数据配置文件：" + dbXml);
			executor = new ConfigSQLExecutor(dbXml);
		}

	}

	protected ConfigSQLExecutor getExecutor()
	{
		return executor;
	}
}
