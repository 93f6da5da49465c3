package com.symetor.sdk.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public request field that goes into the parameter string (OutreachRequest.append):
 * name overrides the field name, charset URL-encodes the value first, required writes "name="
 * for a null value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
    String name() default "";

    String charset() default "";

    boolean required() default true;
}
