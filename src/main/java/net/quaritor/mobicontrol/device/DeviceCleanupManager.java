package net.quaritor.mobicontrol.device;

/**
 * DeviceCleanupManager is responsible for housekeeping operations.
 */
public interface DeviceCleanupManager {
    /**
     * Start the device cleanup process.
     */
    void startDeviceCleanUp();
}
