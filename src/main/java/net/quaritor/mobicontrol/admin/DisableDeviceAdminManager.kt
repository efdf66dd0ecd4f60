package net.quaritor.mobicontrol.admin

/**
 * Deactivation is requested by package name; the result is returned as a Boolean.
 */
interface DisableDeviceAdminManager {
    /**
     * Deactivates the device admin for given package name.
     *
     * @param packageName package name
     */
    fun deactivateAdmin(packageName: String): Boolean
}
