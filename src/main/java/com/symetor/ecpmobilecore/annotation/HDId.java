/*
 * Field annotation kept at run time holding one boolean element, which is true unless a use sets
 * it to false.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HDId
{
    boolean auoIncreateMent() default true;
}
