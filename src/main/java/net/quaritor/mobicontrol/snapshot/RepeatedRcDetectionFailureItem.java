/*
 * Turns the RC detection failure tracker's state into a numeric flag under
 * "RepeatedRcDetectionFailure". It is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.remotecontrol.RcDetectionFailureTracker;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Repeated RC detection failure item.
 */
public class RepeatedRcDetectionFailureItem extends SnapshotItem {

    private static final String NAME = "RepeatedRcDetectionFailure";
    private static final int TRUE = 1;
    private static final int FALSE = 0;
    private final RcDetectionFailureTracker rcDetectionFailureTracker;

    @Inject
    RepeatedRcDetectionFailureItem(RcDetectionFailureTracker rcDetectionFailureTracker) {
        this.rcDetectionFailureTracker = rcDetectionFailureTracker;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // The flag is inverted from the tracker: isRcSafe() false gives 1 (TRUE), true gives 0
        // (FALSE). The value is written as an int.
        keyValues.addInt(NAME, !rcDetectionFailureTracker.isRcSafe() ? TRUE : FALSE);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
