/*
 * Marker annotation for fields with no elements; only its presence, which reflection can see at
 * run time, carries meaning.
 */
package com.symetor.ecpmobilecore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HDNotNull
{

}
