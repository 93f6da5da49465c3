/*
 * Type-level annotation kept at run time that carries a required int layout and an optional name.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HALayout
{
	int layout();
	
	// Java forbids null annotation values, so an omitted name reads back as the empty string.
	String name() default "";
}
