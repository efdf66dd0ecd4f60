/*
 * Wraps a boot animation failure with a message and the underlying cause.
 */
package net.quaritor.mobicontrol.bootanimation;

import net.quaritor.mobicontrol.MobiControlException;

public class BootAnimationException extends MobiControlException {
	public BootAnimationException(final String message,
			final Throwable throwable) {
		super(message, throwable);
	}

}
