/*
 * Answers administrator state from DevicePolicyManagerHandler and root state from
 * DeviceRootDetector. Each answer is read fresh on every call; nothing is cached.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

/**
 * The agent's administrator state read from DevicePolicyManager; root state from the root detector.
 */
public class DefaultDeviceAdministrationManager implements DeviceAdministrationManager {
    private final DevicePolicyManagerHandler devicePolicyManagerHandler;
    private final DeviceRootDetector deviceRootDetector;

    @Inject
    public DefaultDeviceAdministrationManager(final DevicePolicyManagerHandler devicePolicyManagerHandler,
                                              final DeviceRootDetector deviceRootDetector) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
        this.deviceRootDetector = deviceRootDetector;
    }

    @Override
    public boolean isAdminActive() {
        // The || short-circuits, so isDeviceOwner is queried only when the receiver is not an
        // active admin.
        return devicePolicyManagerHandler.isAdminActive() || devicePolicyManagerHandler.isDeviceOwner();
    }

    @Override
    public boolean isDeviceRooted() {
        // AdminModule binds DeviceRootDetector to SuBinaryRootDetector, the su file probe.
        return deviceRootDetector.isDeviceRooted();
    }
}
