package net.quaritor.comm;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when something goes wrong with the fixed multiplexer subscriber IDs.
 */
public class CommMuxSubscriberFixException extends MobiControlException {
    /**
     * For failures with no underlying exception.
     */
    public CommMuxSubscriberFixException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public CommMuxSubscriberFixException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
