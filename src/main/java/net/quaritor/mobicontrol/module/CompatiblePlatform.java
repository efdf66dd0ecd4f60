package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares binding as compatible with a platform version range.
 * <p>
 * Use {@code 0} as the minimum or maximum to mean "any".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CompatiblePlatform {

	/**
	 * The minimum platform version. Default is {@code 0}, which means this constraint is not checked.
	 */
	int min() default 0;

	/**
	 * The maximum platform version. Default is {@code 0}, which means this constraint is not checked.
	 */
	int max() default 0;
}
