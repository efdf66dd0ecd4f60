/*
 * Checked exception for snapshot failures that only wraps a cause.
 */
package net.quaritor.mobicontrol.snapshot;

public class SnapshotException extends Exception {

    public SnapshotException(Throwable throwable) {
        super(throwable);
    }
}
