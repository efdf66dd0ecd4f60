/*
 * ResourceException subtype built from a message, optionally with a cause; it has no cause-only
 * constructor.
 */
package net.quaritor.mobicontrol.resource.exception;

public class IllegalAccessResourceException extends ResourceException {

	public IllegalAccessResourceException(String detailMessage) {
		super(detailMessage);
	}

	public IllegalAccessResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
