package net.quaritor.mobicontrol.datacollection;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Basic exception thrown by collector during data collecting.
 */
public class CollectorException extends MobiControlException {
    /**
     * Thrown by collectors when data collection fails.
     */
    public CollectorException(final String message) {
        super(message);
    }

    public CollectorException(final Throwable cause) {
        super(cause);
    }
}
