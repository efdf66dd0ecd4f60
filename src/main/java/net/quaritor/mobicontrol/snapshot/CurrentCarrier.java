/*
 * Reports the current mobile carrier name from TelephonyInfo under Carrier, and is sent only when
 * it changes.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class CurrentCarrier extends SnapshotItem {

    private static final String NAME = "Carrier";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public CurrentCarrier(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(final KeyValueString keyValueString) {
        final String carrier = telephonyInfo.getCurrentCarrier();
        // When isEmpty reports the carrier empty, an empty string is written, so the Carrier key
        // is always present and never reported as not_available.
        if (StringUtils.isEmpty(carrier)) {
            keyValueString.addString(NAME, "");
        } else {
            keyValueString.addString(NAME, carrier);
        }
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
