/*
 * Writes the current ASU level from the signal strength info as the integer entry "AsuLevel",
 * reading it fresh on each add call; the entry is skipped in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.SignalStrengthInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Snapshot item to extract asuLevel from SignalStrength
 *
 * @see SignalStrengthInfo#getAsuLevel()
 */
public class AsuLevelSnapshotItem extends SnapshotItem {

    private static final String NAME = "AsuLevel";

    private final SignalStrengthInfo signalStrengthInfo;

    /**
     * The constructor is package-private, so construction goes through injection or through the
     * same package.
     */
    @Inject
    AsuLevelSnapshotItem(final SignalStrengthInfo signalStrengthInfo) {
        this.signalStrengthInfo = signalStrengthInfo;
    }

    @Override
    public void add(final KeyValueString keyValueString) {
        keyValueString.addInt(NAME, signalStrengthInfo.getAsuLevel());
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
