/*
 * Common parent of the resource exception types, extending MobiControlException; each constructor
 * passes its message and/or cause directly to the parent.
 */
package net.quaritor.mobicontrol.resource.exception;

import net.quaritor.mobicontrol.MobiControlException;

public class ResourceException extends MobiControlException {

	public ResourceException(String detailMessage) {
		super(detailMessage);
	}

	public ResourceException(Throwable throwable) {
		super(throwable);
	}

	public ResourceException(String detailMessage, Throwable throwable) {
		super( detailMessage, throwable);
	}

}
