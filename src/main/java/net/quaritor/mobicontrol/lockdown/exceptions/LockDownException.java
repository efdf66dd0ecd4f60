package net.quaritor.mobicontrol.lockdown.exceptions;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The exception to be thrown if something happens in lockdown components.
 */
public class LockDownException extends MobiControlException {

    /**
     * Constructs the lock-down exception with cause.
     *
     * @param ex the cause of exception.
     */
    public LockDownException(final Throwable ex) {
        // This type extends MobiControlException, not KioskException, so a handler catching
        // KioskException never catches it.
        super(ex);
    }

    /**
     * Constructs the lock-down exception with definitive message.
     *
     * @param message the message to provide additional information.
     */
    public LockDownException(final String message) {
        super(message);
    }

    /**
     * Constructs the lock-down exception with definitive message and cause.
     *
     * @param message the message to provide additional information.
     * @param ex      the cause of exception.
     */
    public LockDownException(final String message, final Throwable ex) {
        // Use this form when rethrowing, so the context text and the original stack trace are both
        // kept.
        super(message, ex);
    }
}
