package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * All errors related to exchange manager and work with exchange data store should be wrapped using this exception.
 */
public class ExchangeManagerException extends MobiControlException {
    /**
     * @param throwable cause of error.
     */
    public ExchangeManagerException(final Throwable throwable) {
        // Use this form to keep the underlying API error as the cause.
        super(throwable);
    }

    /**
     * @param message message of error.
     */
    public ExchangeManagerException(final String message) {
        super(message);
    }

    /**
     * @param message message of error.
     * @param throwable cause of error.
     */
    public ExchangeManagerException(final String message, final Throwable throwable) {
        // Use when both a context message and the underlying cause are available.
        super(message, throwable);
    }
}
