/*
 * ResourceException subtype that takes a message, optionally with a cause, and has no constructor
 * taking a cause alone.
 */
package net.quaritor.mobicontrol.resource.exception;

public class MalformedURLResourceException extends ResourceException {

	public MalformedURLResourceException(String detailMessage) {
		super(detailMessage);
	}

	public MalformedURLResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	

}
