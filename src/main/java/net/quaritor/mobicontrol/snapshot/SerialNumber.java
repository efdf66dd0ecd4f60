package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Represents snapshot item.
 */
public class SerialNumber extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final HardwareInfo hardwareInfo;

    @Inject
    public SerialNumber(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    /**
     * Put in key value pair the value of the current serial number of the device.
     *
     * @see net.quaritor.mobicontrol.snapshot.SnapshotItem#add(net.quaritor.mobicontrol.util.KeyValueString)
     * @param keyValues - key value pair
     */
    @Override
    public void add(KeyValueString keyValues) {
        // The key is only added when the phone id is not empty; the value is trimmed.
        String phoneId = hardwareInfo.getPhoneId();
        if (!StringUtils.isEmpty(phoneId)) {
            keyValues.addString(getName(), phoneId.trim());
        }
    }

    @Override
    public String getName() {
        return "SerialNumber";
    }

    @Override
    public Optional<String> getValue() {
        // Unlike add, this returns the id untrimmed and is absent when it is null.
        return Optional.fromNullable(hardwareInfo.getPhoneId());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
