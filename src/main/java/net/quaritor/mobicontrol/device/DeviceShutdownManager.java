package net.quaritor.mobicontrol.device;

/**
 * Defines methods to shutdown the device.
 */
public interface DeviceShutdownManager {
    /**
     * Powers off the current device.
     *
     * @throws DeviceShutdownManagerException if access is not available.
     */
    void shutdown() throws DeviceShutdownManagerException;
}
