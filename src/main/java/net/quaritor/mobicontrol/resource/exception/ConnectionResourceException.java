/*
 * A distinct ResourceException subtype that handlers can catch apart from the others; it takes a
 * message, a cause or both, and passes them up unchanged.
 */
package net.quaritor.mobicontrol.resource.exception;

public class ConnectionResourceException extends ResourceException {

	public ConnectionResourceException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionResourceException(Throwable throwable) {
		super(throwable);
	}

	public ConnectionResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
