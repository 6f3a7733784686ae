/*
 * Runs each method under com.meltano that carries the frameworkset Transaction annotation inside a
 * new TransactionManager. It begins, proceeds and commits, and on any Throwable it rolls back and
 * rethrows.
 */
package com.meltano.common.support.aspect;

import com.frameworkset.orm.transaction.TransactionManager;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TransferAspect {

	/**
	 * Wraps every method under com.meltano carrying the frameworkset Transaction annotation.
	 */
	@Around(value = "execution(@com.frameworkset.orm.annotation.Transaction * com.meltano..*.*(..))")
	public Object transfer(ProceedingJoinPoint joinPoint) throws Throwable {
		System.out.println("transfertransfer");
		TransactionManager tm = new TransactionManager();
		Object obj = null;
		try {
			tm.begin();
			obj = joinPoint.proceed();
			tm.commit();
		} catch (Throwable e) {
			// A failing commit also lands here, and the original throwable is rethrown unchanged.
			tm.rollback();
			throw e;
		}
		return obj;
	}
}
