/*
 * ResourceException subtype that can be built only from a message string.
 */
package net.quaritor.mobicontrol.resource.exception;

public class NotEnoughSpaceException extends ResourceException {

	public NotEnoughSpaceException(String detailMessage) {
		super(detailMessage);
	}

}
