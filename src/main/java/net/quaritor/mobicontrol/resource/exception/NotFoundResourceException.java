/*
 * ResourceException subtype offering message-only, cause-only and message-plus-cause constructors,
 * each forwarding directly to ResourceException.
 */
package net.quaritor.mobicontrol.resource.exception;

public class NotFoundResourceException extends ResourceException {

	public NotFoundResourceException(String detailMessage) {
		super(detailMessage);
	}

	public NotFoundResourceException(Throwable throwable) {
		super(throwable);
	}

	public NotFoundResourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
