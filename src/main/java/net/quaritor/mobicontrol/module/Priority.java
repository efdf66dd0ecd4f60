/*
 * A runtime class-level annotation holding a module's priority; ModuleConfigurationReader
 * substitutes 0 when it is absent.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Priority {
    int value() default 0;
}
