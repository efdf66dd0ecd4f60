package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.startup.EnrollmentStatus;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;

/**
 * Whether the agent has been enrolled with its server, as the enrollment state stores it.
 */
public class EnrollmentStatusRetriever {
    private final DeviceStorageProvider deviceStorageProvider;

    @Inject
    public EnrollmentStatusRetriever(final DeviceStorageProvider deviceStorageProvider) {
        this.deviceStorageProvider = deviceStorageProvider;
    }

    public boolean isAgentEnrolled() {
        return EnrollmentStatus.isEnrolled(deviceStorageProvider);
    }
}
