/*
 * Type-level annotation kept at run time whose single element, tableName, has no default and so
 * must be given at every use.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HDEntity
{
	String tableName();
}
