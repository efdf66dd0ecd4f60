package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * Kiosk module runtime exception. Base for all kiosk runtime exceptions.
 */
public class KioskException extends Exception {

    /**
     * Construct a new kiosk exception with no other information.
     */
    public KioskException() {
        // With nothing supplied, both the message and the cause are null.
        super();
    }

    /**
     * Construct a new kiosk exception wrapping an underlying cause.
     *
     * @param cause The underlying cause
     */
    public KioskException(final Throwable cause) {
        super(cause);
    }
}
