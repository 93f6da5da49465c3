/*
 * Field annotation kept at run time whose int element is named value, so a use may write
 * @HDMaxLength(32); a bare @HDMaxLength gives 64.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HDMaxLength
{
	int value() default 64;
}
