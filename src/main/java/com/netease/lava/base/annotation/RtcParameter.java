package com.netease.lava.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a parameter key on a static String constant of RtcParameters, which reads it by
 * reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RtcParameter {
    AccessPolicy access();

    Privilege privilege();

    boolean runtime();

    Class<?> type();

    int[] intDef() default {};

    String[] stringDef() default {};
}
