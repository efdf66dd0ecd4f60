package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Checked wrapper for runtime failures while reading or writing a preference store.
 */
public class PreferenceAccessException extends MobiControlException {

    public PreferenceAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
