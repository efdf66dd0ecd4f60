package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when the antivirus license cannot be fetched or activated.
 */
public class LicenseActivationException extends MobiControlException {

    public LicenseActivationException(final String message) {
        super(message);
    }

    public LicenseActivationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
