/*
 * Field annotation kept at run time so reflection can read it, carrying a required name and a
 * BundleType.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HABundle
{
	String name();
	// An omitted type reads back as STRING.
	BundleType type() default BundleType.STRING;
}
