/*
 * Signals a failed APN create, delete or lookup, carrying a message and optionally the cause
 * behind it.
 */
package net.quaritor.mobicontrol.apn;

import net.quaritor.mobicontrol.MobiControlException;

public class ApnSettingsException extends MobiControlException {

    public ApnSettingsException(String message) {
        super(message);
    }

    public ApnSettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
