package net.quaritor.mobicontrol.appcontrol

/**
 * Abstraction on the access to list of applications installed on the phone.
 */
interface InstalledApplicationsList {

    /**
     * Get list of package names installed on the phone.
     */
    fun getAppPackageNameList(): List<String>

    /**
     * Get list of applications installed on the phone.
     */
    suspend fun getAppInfoList(): List<String>

    /**
     * Fill the list of installed applications.
     */
    suspend fun initializeAppList()

    /**
     * Updates the Installed Application List using the packages passed in the parameter.
     */
    suspend fun updatePackages(packageNames: List<String>)

    /**
     * Remove the package name from the list of installed applications.
     */
    suspend fun removePackage(packageName: String): Boolean

    /**
     * Add the package name to the list of installed applications.
     */
    suspend fun addPackage(packageName: String): Boolean
}
