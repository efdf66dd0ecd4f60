package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Represents snapshot item Sim Card Serial number.
 */
public class SimCardSerialNumber extends SnapshotItem implements SnapshotNameValuePair<String> {
    private static final String DEFAULT_VALUE = "";

	private final TelephonyInfo telephonyInfo;
	private final AirplaneModeChecker airplaneModeChecker;

    @Inject
    public SimCardSerialNumber(TelephonyInfo telephonyInfo, AirplaneModeChecker airplaneModeChecker) {
        this.telephonyInfo = telephonyInfo;
        this.airplaneModeChecker = airplaneModeChecker;
    }

    /**
     * Put in key value pair the value of the current sim card serial number on the device.
     *
     * @see net.quaritor.mobicontrol.snapshot.SnapshotItem#add(net.quaritor.mobicontrol.util.KeyValueString)
     * @param keyValues - key value pair
     */
    @Override
    public void add(KeyValueString keyValues) {
        // Avoid this field when airplane mode is ON
        if (!airplaneModeChecker.isAirplaneModeOn()) {
            Optional<String> value = getValue();
            keyValues.addString(getName(), value.or(DEFAULT_VALUE));
        }
    }

    @Override
    public String getName() {
        return "ICCID";
    }

    @Override
    public Optional<String> getValue() {
        String simSerialNumber = telephonyInfo.getSimSerialNumber();
        // Never absent: an empty or missing serial becomes the empty string, so the or() default
        // in add is not reached through this class. The serial is not trimmed.
        return Optional.of(StringUtils.isEmpty(simSerialNumber) ? DEFAULT_VALUE : simSerialNumber);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
