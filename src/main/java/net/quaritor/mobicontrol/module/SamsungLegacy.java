/*
 * A runtime class-level marker; when it is present, ModuleConfigurationReader sets samsungLegacy
 * to true for that module.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SamsungLegacy {}
