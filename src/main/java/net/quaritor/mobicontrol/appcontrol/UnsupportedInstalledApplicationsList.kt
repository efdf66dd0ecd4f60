/*
 * Stands in for the installed-applications list where it cannot be used. Every method, suspend or
 * not, throws UnsupportedOperationException with the same message, so any caller that reaches one
 * of them fails at the call.
 */
package net.quaritor.mobicontrol.appcontrol

class UnsupportedInstalledApplicationsList : InstalledApplicationsList {

    private companion object {
        const val errorMessage = "installed applications list operation is not supported"
    }

    /**
     * Nothing is ever returned; the throw happens on the call itself.
     */
    override fun getAppPackageNameList(): List<String> = throw UnsupportedOperationException(errorMessage)
    override suspend fun getAppInfoList(): List<String> = throw UnsupportedOperationException(errorMessage)
    override suspend fun initializeAppList() = throw UnsupportedOperationException(errorMessage)
    override suspend fun updatePackages(packageNames: List<String>) = throw UnsupportedOperationException(errorMessage)
    override suspend fun removePackage(packageName: String): Boolean = throw UnsupportedOperationException(errorMessage)
    override suspend fun addPackage(packageName: String): Boolean = throw UnsupportedOperationException(errorMessage)
}
