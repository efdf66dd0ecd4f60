/*
 * ResourceException subtype that requires a message and may also carry a cause; both are forwarded
 * unchanged to ResourceException.
 */
package net.quaritor.mobicontrol.resource.exception;

public class NoImplementationResourceException extends ResourceException {

	public NoImplementationResourceException(String detailMessage) {
		super(detailMessage);
	}

	public NoImplementationResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
