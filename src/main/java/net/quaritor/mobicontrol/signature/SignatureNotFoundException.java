package net.quaritor.mobicontrol.signature;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception related to the finding package's signature.
 */
public class SignatureNotFoundException extends MobiControlException {
    /**
     * Constructor for SignatureNotFoundException
     *
     * @param detailMessage the detail message for this exception, could be {@code null}
     * @param throwable {@link java.lang.Throwable} that caused the exception
     */
    public SignatureNotFoundException(String detailMessage, Throwable throwable) {
        // Because this extends MobiControlException, a handler for MobiControlException also
        // catches it, and the cause is kept for logging.
        super(detailMessage, throwable);
    }
}
