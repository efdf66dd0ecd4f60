/*
 * Guice binding annotation, kept at runtime, that qualifies dependencies bound for the wallpaper
 * feature.
 */
package net.quaritor.mobicontrol.wallpaper;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Wallpaper {
}
