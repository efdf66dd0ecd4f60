/*
 * Packs two device security conditions into one integer bitmask under "SecurityStatus", and is
 * included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SecurityStatus extends SnapshotItem {

    private static final String NAME = "SecurityStatus";

    private static final int DEVICE_ROOTED_MASK = 0x01;
    private static final int DEVICE_ADMIN_MASK = 0x02;

    private final DeviceAdministrationManager manager;

    @Inject
    SecurityStatus(DeviceAdministrationManager manager) {
        this.manager = manager;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // Bit 0 is set when the device is rooted and bit 1 when admin is active. So rooted with
        // admin gives 3, admin only gives 2, rooted only gives 1, and neither gives 0.
        int security = (manager.isDeviceRooted() ? DEVICE_ROOTED_MASK : 0)
                | (manager.isAdminActive() ? DEVICE_ADMIN_MASK : 0);
        keyValues.addInt(NAME, security);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
