/*
 * ResourceException subtype with three constructors (message, cause, or both) that forward their
 * arguments straight to the parent.
 */
package net.quaritor.mobicontrol.resource.exception;

public class IOResourceException extends ResourceException {

	public IOResourceException(String detailMessage) {
		super(detailMessage);
	}

	public IOResourceException(Throwable throwable) {
		super(throwable);
	}

	public IOResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
