/*
 * Reports the SELinux policy version from the device manager under "SELinuxVersion". If the
 * version is null, the key is left out. If the device manager fails, the failure is logged and
 * raised to the caller as a SnapshotItemException.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.device.DeviceManagerException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeLinuxVersionItem extends SnapshotItem {

    private static final String NAME = "SELinuxVersion";

    private static final Logger LOGGER = LoggerFactory.getLogger(SeLinuxVersionItem.class);

    private final DeviceManager deviceManager;

    @Inject
    public SeLinuxVersionItem(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        try {
            // The device manager is queried twice, once for the null check and once for the value,
            // so both calls can raise DeviceManagerException.
            if (deviceManager.getSELinuxPolicyVersion() != null) {
                keyValues.addString(NAME, deviceManager.getSELinuxPolicyVersion());
            }
        } catch (DeviceManagerException ex) {
            // Logging here means the cause is recorded even if a caller such as the retriever only
            // logs the item key.
            LOGGER.error("Failed to get SeLinuxVersion Details", ex);
            throw new SnapshotItemException("Failed to get SeLinuxVersion Details", ex);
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
