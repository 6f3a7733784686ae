/*
 * Because it is unchecked, callers can pass a cause upward without throws clauses; the
 * message-and-cause constructor is its only one.
 */
package com.meltano.process.exception;

/**
 * 服务层运行时异常，包装底层异常（如SQLException）
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
