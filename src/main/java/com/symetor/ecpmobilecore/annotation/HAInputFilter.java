/*
 * Field annotation readable by reflection at run time with two optional int values, 9 and 2 unless
 * set; nothing here bounds them, so negative values also compile.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HAInputFilter
{
    int beforeZero() default 9;
    
    int afterZero() default 2;
}
