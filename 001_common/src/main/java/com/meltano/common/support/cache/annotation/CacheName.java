/*
 * Marks a type with a single cache name string, kept at runtime so it can be read through
 * reflection.
 */
package com.meltano.common.support.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheName {
	String value();
}
