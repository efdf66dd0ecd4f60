/*
 * Guice binding annotation, retained at runtime, that qualifies an injection point so that one of
 * several bindings of the same type is chosen.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LegacyScript {
}
