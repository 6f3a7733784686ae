/*
 * Contract for message handlers: they take a request's uid, action and input pipe and return the
 * output pipe to send back.
 */
package com.meltano.common.handler;

import com.meltano.common.pipe.DataInPipe;
import com.meltano.common.pipe.DataOutPipe;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 消息处理接口
 */
public interface IHandler {
	public DataOutPipe execute(String uid,String action,DataInPipe dataPipe,HttpServletRequest request, HttpServletResponse response)throws Throwable;
}
