package net.quaritor.mobicontrol.device;

/**
 * Defines APIs for wiping devices of their data. Different devices have different variants for wiping.
 */
public interface DeviceWipeManager {
    /**
     * Interface constants, so every implementation shares these exact texts.
     */
    String FULL_FACTORY_RESET_IS_NOT_SUPPORTED = "Full factory reset is not supported";
    String WIPING_WORK_PROFILE_IS_NOT_SUPPORTED = "Wiping work profile is not supported";

    /**
     * Resets the device to default/factory settings.
     *
     * @param wipeInternal true if data from internal storage should be deleted
     * @param wipeExternal true if data from external storage should be deleted
     * @throws DeviceWipeException if reset has failed
     */
    void factoryDataReset(boolean wipeInternal, boolean wipeExternal) throws DeviceWipeException;

    /**
     * Resets the device to default/factory settings.
     *
     * @param force DevicePolicyManager.WIPE_EXTERNAL_STORAGE should be set or not
     * @throws DeviceWipeException if reset has failed
     * @return true if performed
     */
    boolean fullFactoryReset(boolean force) throws DeviceWipeException;

    /**
     * Reports if FACTORY_STORAGE_RESET broadcast is available or not, if available it represents full wipe.
     *
     * @return true if available false if not.
     */
    boolean isFactoryDataResetSupported();

    /**
     * Wipes work profile off the device.
     *
     * @return true if wiping is successful otherwise false
     * @throws DeviceWipeException if wiping has failed
     */
    boolean wipeWorkProfile() throws DeviceWipeException;
}
