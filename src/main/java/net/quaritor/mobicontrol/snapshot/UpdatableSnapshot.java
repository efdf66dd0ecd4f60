package net.quaritor.mobicontrol.snapshot;

/**
 * For snapshots holding cached data. update can fail with SnapshotException.
 */
public interface UpdatableSnapshot {

    /**
     * Updates the cached snapshot data.
     */
    void update() throws SnapshotException;

}
