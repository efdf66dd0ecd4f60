package net.quaritor.mobicontrol.admin

/**
 * Callers depend only on this boolean, not on how rooting is detected.
 */
interface DeviceRootDetector {

    /**
     * Checks if the device is rooted or not.
     *
     * @return 'true' if device is rooted else returns false.
     */
    val isDeviceRooted: Boolean
}
