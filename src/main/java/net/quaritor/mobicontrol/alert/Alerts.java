/*
 * Guice binding annotation for constructor parameters, marking the injected map from alert item
 * number to AlertItem that AlertStorage takes.
 */
package net.quaritor.mobicontrol.alert;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Alerts {
}
