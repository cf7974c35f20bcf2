/*
 * Marks a class that the classpath scan instantiates and binds into the script scope.
 */
package com.valtenix.core.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation used to create custom keywords for valtenix
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ValtenixObject {
    /**
     * Scope property name for that instance.
     */
    String name() default "";
}
