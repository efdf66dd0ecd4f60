/*
 * Reports device ownership by asking DevicePolicyManagerHandler whether the agent's package is the
 * device owner.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

/**
 * Whether the agent manages the whole device as its owner.
 */
public class DeviceOwnerStateRetriever {
    private final DevicePolicyManagerHandler devicePolicyManagerHandler;

    @Inject
    public DeviceOwnerStateRetriever(final DevicePolicyManagerHandler devicePolicyManagerHandler) {
        this.devicePolicyManagerHandler = devicePolicyManagerHandler;
    }

    public boolean isWorkManagedDevice() {
        // An organization-owned device with a managed profile returns false here.
        return devicePolicyManagerHandler.isDeviceOwner();
    }
}
