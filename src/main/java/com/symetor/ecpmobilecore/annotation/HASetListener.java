/*
 * Field annotation kept at run time that holds a required int Id and two arrays, one of listener
 * method names and one of classes.
 */
package com.symetor.ecpmobilecore.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HASetListener
{
    int Id();
    
    // With no arguments, the names hold only setOnClickListener and the classes only
    // View.OnClickListener; nothing here forces the two arrays to the same length.
    String[] listeners() default {"setOnClickListener"};
    Class<?>[] listenersClass() default {View.OnClickListener.class};
}
