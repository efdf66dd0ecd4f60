/*
 * Checked exception that snapshot items throw when they cannot produce their value. It adds
 * constructors for a cause, a message, or both.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown when fail to modify {@link SnapshotItem} value.
 */
public class SnapshotItemException extends MobiControlException {

    public SnapshotItemException(Throwable cause) {
        super(cause);
    }

    public SnapshotItemException(String message) {
        super(message);
    }

    public SnapshotItemException(String message, Throwable cause) {
        super(message, cause);
    }
}
