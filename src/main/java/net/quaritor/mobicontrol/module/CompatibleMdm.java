package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.configuration.Mdm;

/**
 * Declares binding as compatible with a set of active MDMs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompatibleMdm {
    Mdm[] value();
}
