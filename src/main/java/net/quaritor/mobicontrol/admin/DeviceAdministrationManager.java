package net.quaritor.mobicontrol.admin;

/**
 * The agent's device administrator: whether it is active, and whether the device is rooted.
 */
public interface DeviceAdministrationManager extends DeviceRootDetector {
    boolean isAdminActive();
}
