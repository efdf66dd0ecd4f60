package net.quaritor.mobicontrol.datacollection.item.traffic;

import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;

/**
 * Negative values are pseudo-UIDs for buckets that are not a single app, and 0 is the system root.
 * They must not collide with real UIDs.
 */
public final class TrafficSnapshotConstants {
    public static final int DEFAULT_SIZE = 100;
    public static final ValRxTx ZERO_VAL = new ValRxTx(0, 0);

    public static final int UNKNOWN_USAGE = -100;

    public static final int USAGE_SUMMARY = -1;
    public static final int SYSTEM_ROOT = 0;
    public static final int UID_TETHERING = -5;

    public static final int REMOVED_APPS = -4; // different apps may be removed at the same time.
                                               // put in common bucket

    private TrafficSnapshotConstants() {
        // does nothing
    }
}
