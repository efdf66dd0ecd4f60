package net.quaritor.mobicontrol.migration;

/**
 * Manager interface for creating Device Owner.
 */
public interface DeviceOwnerManager {

    /**
     * Checks if app is DO after migration.
     *
     * @param sotiMds if provided app is not SOTI MobiControl
     * @return true if app is DeviceOwner
     */
    boolean isDeviceOwnerApp(String sotiMds);

    /**
     * Makes MobiControl DO of device without reseting device.
     *
     * @return true on success, otherwise : returns failure
     * @throws DeviceOwnerException if something goes wrong during DO creation process
     */
    boolean createDeviceOwner() throws DeviceOwnerException;

}
