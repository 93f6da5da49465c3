/*
 * Field annotation kept at run time with one optional string, name, which reads back as empty when
 * a use gives none.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HDColumn
{
    String name() default "";
}
