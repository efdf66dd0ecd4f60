/*
 * Wraps the underlying cause of a serialization failure as a MobiControlException by handing it to
 * the superclass constructor.
 */
package net.quaritor.mobicontrol.services.serialization;

import net.quaritor.mobicontrol.MobiControlException;

public class SerializationException extends MobiControlException {

	/**
	 * @param e original exception.
	 */
	public SerializationException(final Throwable e) {
		super(e);
	}
}
