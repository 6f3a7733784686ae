/*
 * Runtime field annotation whose number sets a field's position when QueryMode joins its values
 * into the GET_MODE string.
 */
package com.meltano.unicom.ecb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段排列顺序
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {

	int value();
}
