/*
 * Pairs the chosen remote control method with the list of methods found compatible, and consults a
 * detection failure tracker whenever it reports the method. When the tracker says remote control
 * is not safe, the id and label fall back to NONE instead of the chosen method. Equality and
 * hashing look only at the chosen method.
 */
package net.quaritor.mobicontrol.configuration;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.remotecontrol.RcDetectionFailureTracker;

public class RcConfiguration {
    private final RcApi rcApi;
    private final List<RcApi> compatibleRcApis;
    private final RcDetectionFailureTracker rcDetectionFailureTracker;

    public RcConfiguration(final RcApi rcApi, final List<RcApi> compatibleRcApis,
                           final RcDetectionFailureTracker rcDetectionFailureTracker) {
        this.rcApi = rcApi;
        this.compatibleRcApis = compatibleRcApis;
        this.rcDetectionFailureTracker = rcDetectionFailureTracker;
    }

    public RcApi getRcApi() {
        return rcApi;
    }

    public List<RcApi> getCompatibleRcApis() {
        // Callers get a read-only view, but changes made to the list passed to the constructor
        // still show through it.
        return Collections.unmodifiableList(compatibleRcApis);
    }

    public boolean hasCompatibleRc(final RcApi api) {
        return compatibleRcApis.contains(api);
    }

    public int toRcId() {
        // The tracker is asked on every call, so the id returned can change over this object's
        // life as the tracker's state changes.
        if (!rcDetectionFailureTracker.isRcSafe()) {
            return RcApi.NONE.getRcId();
        }
        return rcApi.getRcId();
    }

    public String toDisplayString() {
        if (!rcDetectionFailureTracker.isRcSafe()) {
            // Example: with ZEBRA_RC chosen but not safe, this gives "No RC (Zebra RC)", keeping
            // the chosen method visible next to the fallback.
            return RcApi.NONE.getDisplayString() + " (" + rcApi.getDisplayString() + ")";
        }
        return rcApi.getDisplayString();
    }

    @Override
    public String toString() {
        return "RcConfiguration{" +
                "rcApi=" + rcApi +
                ", compatibleRcApis=" + compatibleRcApis +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RcConfiguration that = (RcConfiguration) o;
        // The compatible list and tracker are ignored, so two configurations with the same method
        // but different lists are equal; hashCode below matches this.
        return rcApi == that.rcApi;
    }

    @Override
    public int hashCode() {
        return rcApi.hashCode();
    }
}
