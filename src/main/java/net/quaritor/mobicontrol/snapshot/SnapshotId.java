/*
 * Reports the Android device ID from hardware info under the key "ID". The same value is available
 * as an Optional through getValue(), and the item is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class SnapshotId extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final HardwareInfo hardwareInfo;

    @Inject
    public SnapshotId(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // The key is written only when the ID is both non-null and non-empty; otherwise nothing is
        // added and getAlertValue yields an empty string.
        Optional<String> value = getValue();
        if (value.isPresent()) {
            String id = value.get();
            if (!StringUtils.isEmpty(id)) {
                keyValues.addString(getName(), id);
            }
        }
    }

    @Override
    public String getName() {
        return "ID";
    }

    @Override
    public Optional<String> getValue() {
        // A null ID from hardware info becomes an absent Optional rather than a null.
        return Optional.fromNullable(hardwareInfo.getAndroidDeviceId());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
