package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Checked wrapper for any failure of the application installation service.
 */
public class ApplicationServiceException extends MobiControlException {

    public ApplicationServiceException(final Throwable cause) {
        super(cause);
    }
}
