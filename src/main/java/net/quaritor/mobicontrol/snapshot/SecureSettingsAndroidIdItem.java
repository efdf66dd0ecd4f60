/*
 * Reports the secure-settings Android ID under "SecureSettingsAndroidId". Unlike most items, it
 * throws instead of skipping the key when the value is unusable.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Snapshot item that reports the ANDROID_ID from secure settings.
 */
public class SecureSettingsAndroidIdItem extends SnapshotItem {
    private static final String NAME = "SecureSettingsAndroidId";

    private final HardwareInfo hardwareInfo;

    @Inject
    SecureSettingsAndroidIdItem(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        String androidId = hardwareInfo.getAndroidId();

        // A null or unusable ID makes add() fail, so getAlertValue propagates the exception and
        // the retriever logs it and returns null.
        if (!isValidValue(androidId)) {
            throw new SnapshotItemException("Failed to get valid android Id");
        }

        keyValues.addString(NAME, androidId.trim());
    }

    private static boolean isValidValue(String androidId) {
        // Every '0' character is removed before the trimmed emptiness check. For example, " 0000 "
        // reduces to "" and is rejected, while "00a1" reduces to "a1" and passes. The stored value
        // is only trimmed; its zeros are kept.
        return androidId != null && !StringUtils.isEmpty(androidId.replace("0", "").trim());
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
