package com.meltano.common.log;

/**
 * 日志记录器接口，需要异步写入的数据日志对象需要实现该接口，使用统一入口进行调用。<br>如果写入数据库日志出现异常，则采用默认输出器输出日志信息
 */
public interface ILogger {
	/**
	 * 数据日志写入接口
	 * @param param 数据对象
	 * @throws Exception
	 */
	public void logger(Object param) throws Exception;
}
