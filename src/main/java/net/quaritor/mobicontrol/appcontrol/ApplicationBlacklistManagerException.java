package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a container's application blacklist cannot be applied.
 */
public class ApplicationBlacklistManagerException extends MobiControlException {

    public ApplicationBlacklistManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
