package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown by the application and package managers when a platform query or action fails.
 */
public class ManagerGenericException extends MobiControlException {

    public ManagerGenericException(final String message) {
        super(message);
    }
}
