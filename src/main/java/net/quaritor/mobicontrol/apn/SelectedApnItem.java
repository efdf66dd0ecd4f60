/*
 * Adds the device's preferred APN to a snapshot under the key "SelectedAPN". The value is
 * "Unavailable" when the manager throws, and "None" when no preferred APN exists or telephony
 * reports the APN as not ready. Otherwise the value is the preferred APN's name.
 */
package net.quaritor.mobicontrol.apn;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItemException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snapshot item used to identify selected APN details.
 */
public class SelectedApnItem extends SnapshotItem {

    private static final String NAME = "SelectedAPN";
    private static final String UNAVAILABLE = "Unavailable";
    private static final String NONE = "None";

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectedApnItem.class);

    private final ApnSettingsManager apnSettingsManager;
    private final TelephonyInfo telephonyInfo;

    @Inject
    SelectedApnItem(final ApnSettingsManager apnSettingsManager, final TelephonyInfo telephonyInfo) {
        this.apnSettingsManager = apnSettingsManager;
        this.telephonyInfo = telephonyInfo;
    }

    /**
     * The preferred APN is fetched before the readiness check, so a manager error yields
     * "Unavailable" even when the APN is not ready.
     */
    @Override
    public void add(final KeyValueString keyValueString) throws SnapshotItemException {

        final Optional<ApnSettings> preferredApnSettingsOptional;
        try {
            preferredApnSettingsOptional = apnSettingsManager.getPreferredApnSettings();
        } catch (final ApnSettingsException e) {
            LOGGER.debug("Failed to get preferred APN settings", e);

            keyValueString.addString(NAME, UNAVAILABLE);
            return;
        }

        if (!preferredApnSettingsOptional.isPresent()
                || !telephonyInfo.isApnReady()) {
            keyValueString.addString(NAME, NONE);
            return;
        }

        keyValueString.addString(NAME, preferredApnSettingsOptional.get().getApnName());
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Returning true marks this item as needed in partial snapshots.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
