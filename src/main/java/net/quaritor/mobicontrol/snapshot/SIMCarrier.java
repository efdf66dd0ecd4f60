/*
 * Reports the SIM carrier from telephony info as a string under "SIMCarrierNetwork". It is left
 * out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SIMCarrier extends SnapshotItem {

    private static final String NAME = "SIMCarrierNetwork";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public SIMCarrier(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        // The carrier string is passed on as returned, with no empty check or trimming, unlike the
        // other SIM items.
        keyValues.addString(NAME, telephonyInfo.getSimCarrier());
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
