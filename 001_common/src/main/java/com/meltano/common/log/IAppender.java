package com.meltano.common.log;

/**
 * 日志写入接口
 */
public interface IAppender {
	/**
	 * 写日志
	 * @param logger 写入器
	 * @param param 数据对象
	 */
	public void logger(ILogger logger,Object param);
}
