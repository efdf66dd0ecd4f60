/*
 * Wraps a RuntimeException as a MobiControlException, keeping it as the cause.
 */
package net.quaritor.mobicontrol.security;

import net.quaritor.mobicontrol.MobiControlException;

public class VerificationServiceException extends MobiControlException {

    public VerificationServiceException(final RuntimeException e) {
        super(e);
    }

}
