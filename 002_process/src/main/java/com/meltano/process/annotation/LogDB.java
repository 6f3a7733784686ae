/*
 * A method annotation, kept at runtime, that names the table a method's log entries are stored in;
 * dataSource falls back to net3g_130 when it is omitted.
 */
package com.meltano.process.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志入库
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LogDB {

	/**日志存储表*/
	String table();

    String dataSource() default "net3g_130";

}
