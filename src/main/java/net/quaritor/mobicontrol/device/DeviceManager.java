package net.quaritor.mobicontrol.device;

/**
 * Device manager is responsible for all the device specific operations like restart, reset etc.
 */
public interface DeviceManager {

    /**
     * Restarts the device.
     * Device must have appropriate permission in order to restart.
     *
     * @param reason optional reason for reboot. can be null
     * @throws DeviceManagerException if there was an error reboot the device
     */
    void reboot(String reason) throws DeviceManagerException;

    /**
     * Indicates whether reboot is supported on device or not.
     *
     * @return true if reboot is supported.
     */
    boolean isRebootSupported();

    /**
     * Locks the device screen.
     *
     * @throws DeviceManagerException if there was an error while locking screen.
     */
    void lockScreen() throws DeviceManagerException;

    /**
     * Returns the current SELinux policy version present on the device.
     *
     * @return Version of policy.
     * @throws DeviceManagerException if there was an error in reading the SELinux policy version.
     */
    String getSELinuxPolicyVersion() throws DeviceManagerException;

    /**
     * Gets the file path for recovery mode.
     * Adds 'file' scheme prefix and appends filename to it.
     *
     * @param filename String
     * @return File path prefixed with scheme 'file'
     */
    String getPathInRecoveryMode(String filename);

    /**
     * Declares no checked exception, so a failure can only be reported through the returned value.
     */
    boolean isExternalStoragePresent();
}
