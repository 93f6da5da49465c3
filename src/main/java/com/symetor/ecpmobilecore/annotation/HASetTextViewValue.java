/*
 * Field annotation kept at run time with two optional strings, value and key; since annotation
 * values cannot be null, an omitted one reads back as empty.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HASetTextViewValue
{
    String value() default "";
    
    String key() default "";
}
