/*
 * Runtime-retained annotation for methods and types that lists Android permission names; the list
 * defaults to empty.
 */
package com.obbebex.foundation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE })
public @interface AndroidPermissions {

    String[] permissions() default {};
}
