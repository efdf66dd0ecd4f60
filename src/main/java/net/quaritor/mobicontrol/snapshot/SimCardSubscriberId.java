package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Represents snapshot item Sim Card Subscriber Id.
 */
public class SimCardSubscriberId extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final TelephonyInfo telephonyInfo;
    private final AirplaneModeChecker airplaneModeChecker;

    @Inject
    public SimCardSubscriberId(TelephonyInfo telephonyInfo, AirplaneModeChecker airplaneModeChecker) {
        this.telephonyInfo = telephonyInfo;
        this.airplaneModeChecker = airplaneModeChecker;
    }

    /**
     * Put in key value pair the value of the current sim card subscriber id on the device.
     *
     * @see net.quaritor.mobicontrol.snapshot.SnapshotItem#add(net.quaritor.mobicontrol.util.KeyValueString)
     * @param keyValues - key value pair
     */
    @Override
    public void add(KeyValueString keyValues) {
        // Avoid this field when airplane mode is ON
        if (!airplaneModeChecker.isAirplaneModeOn()) {
            keyValues.addString(getName(), getSubscriberId());
        }
    }

    @Override
    public String getName() {
        return "IMSINumber";
    }

    @Override
    public Optional<String> getValue() {
        return Optional.of(getSubscriberId());
    }

    private String getSubscriberId() {
        String subscriberId = telephonyInfo.getSubscriberId();
        // A missing or empty id becomes "", and any id is trimmed, so getValue is never absent.
        return (StringUtils.isEmpty(subscriberId) ? "" : subscriberId).trim();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
