/*
 * Guice binding annotation for injected parameters, kept at runtime; its boolean value, false by
 * default, tells two bindings apart.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface CompatibleMdmForSotiPlus {
    boolean value() default false;
}
