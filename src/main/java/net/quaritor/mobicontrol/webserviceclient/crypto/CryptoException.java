/*
 * Exception for failures in the cryptographic code, passed on as a MobiControlException with a
 * message and optionally a cause.
 */
package net.quaritor.mobicontrol.webserviceclient.crypto;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception type related to cryptographic API.
 */
public class CryptoException extends MobiControlException {
    public CryptoException(final String message) {
        super(message);
    }

    public CryptoException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
