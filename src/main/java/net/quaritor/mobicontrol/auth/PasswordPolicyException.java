package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a password policy cannot be read, applied or checked.
 */
public class PasswordPolicyException extends MobiControlException {

    public PasswordPolicyException(final String message) {
        super(message);
    }

    public PasswordPolicyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
