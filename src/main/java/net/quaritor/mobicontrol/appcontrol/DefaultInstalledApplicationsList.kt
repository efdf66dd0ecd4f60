/*
 * Keeps an in-memory list of installed applications, filtered by two settings: hide apps that have
 * no launcher entry and hide system apps. initializeAppList builds the whole list from the
 * application manager and the set of launchable package names. updatePackages, addPackage and
 * removePackage then edit the list one package at a time. Each of these suspend methods holds one
 * shared mutex, so their remove-then-add steps never interleave, while the plain getters read a
 * snapshot copy without locking. Lookup failures raised as ManagerGenericException are logged, and
 * the list they would have changed is left as it was.
 */
package net.quaritor.mobicontrol.appcontrol

import com.google.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

class DefaultInstalledApplicationsList @Inject constructor(
    private val applicationManager: ApplicationManager,
    private val packageManagerHelper: PackageManagerHelper,
    private val settings: InstalledAppsSettingsStorage,
) : InstalledApplicationsList {

    /**
     * Replaced wholesale by initializeAppList; copy-on-write lets readers that skip the mutex
     * iterate while a locked writer changes it.
     */
    private var applicationInfoList: CopyOnWriteArrayList<ApplicationInfo> = CopyOnWriteArrayList()
    private val mutex: Mutex = Mutex()

    /**
     * Takes no lock; the names come from a copy made at call time.
     */
    override fun getAppPackageNameList(): List<String> = getInstalledApplications().map { it.packageName }

    override suspend fun getAppInfoList(): List<String> = mutex.withLock {
        getInstalledApplications().map { it.info }
    }

    /**
     * If either lookup throws, the previous list stays, so a failure on the first call leaves it
     * empty.
     */
    override suspend fun initializeAppList() = mutex.withLock {
        try {
            val installedAppsList = applicationManager.applicationsInfo
            val launchableAppsList = packageManagerHelper.launchableApps
            applicationInfoList = CopyOnWriteArrayList(
                filterApplicationList(
                    installedAppsList,
                    launchableAppsList,
                ),
            )
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get the application list", e)
        }
    }

    override suspend fun updatePackages(packageNames: List<String>) = mutex.withLock {
        val successfullyProcessedPackageNames = mutableListOf<String>()

        // Each package is handled on its own, so one failing lookup does not stop the rest.
        packageNames.forEach { pkgName ->
            try {
                val appInfo = applicationManager.getApplicationInfo(pkgName)
                // Remove app if it is hidden.
                if (appInfo == null || !appInfo.isLaunchEnabled) {
                    doRemovePackage(pkgName)
                } else {
                    successfullyProcessedPackageNames.add(pkgName)
                }
            } catch (e: ManagerGenericException) {
                LOGGER.error("Failed to update the Application", e)
            }
        }

        // Entries for packages that passed the check are dropped and looked up again in
        // addPackages, so stale info is replaced. Packages whose lookup threw keep their old entry.
        addPackages(successfullyProcessedPackageNames)
    }

    /**
     * Returns false when no entry matches, including for a blank name, because
     * findPackageInExistingAppList never matches blank names.
     */
    override suspend fun removePackage(packageName: String): Boolean = mutex.withLock {
        findPackageInExistingAppList(packageName)?.let { appInfo ->
            applicationInfoList.remove(appInfo)
        } ?: false
    }

    /**
     * Returns true only if the package passes the visibility filters and an equal entry was not
     * already listed; any lookup failure gives false.
     */
    override suspend fun addPackage(packageName: String): Boolean = mutex.withLock {
        var result = false
        try {
            val launchableAppsList: List<String> = packageManagerHelper.launchableApps
            result = doAddPackage(packageName, launchableAppsList)
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get launchable apps", e)
        }

        result
    }

    fun getInstalledApplications(): List<ApplicationInfo> = applicationInfoList.toList()

    private fun removePackages(packageNames: List<String>) {
        // removeAll drops every element equal to one in the set, so repeated entries for the same
        // name all go.
        applicationInfoList.removeAll(findPackagesInExistingAppList(packageNames).toSet())
    }

    private fun doRemovePackage(packageName: String) {
        val existingAppToRemove = findPackageInExistingAppList(packageName)
        existingAppToRemove?.let {
            applicationInfoList.remove(it)
        }
    }

    private fun addPackages(updatedPackageNames: List<String>) {
        try {
            // Fetched once for the whole batch. If this throws, the existing entries are kept.
            val launchableAppsList: List<String> = packageManagerHelper.launchableApps
            // Because removal comes first, a package that is now invisible ends up absent rather
            // than kept with its old info.
            removePackages(updatedPackageNames)
            updatedPackageNames.forEach { pkgName ->
                doAddPackage(pkgName, launchableAppsList)
            }
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get Launchable Apps", e)
        }
    }

    private fun doAddPackage(packageName: String, launchableAppsList: List<String>): Boolean {
        try {
            // Turning null into the exception sends it down the same logged, false-returning path
            // as a failed lookup.
            val applicationInfo: ApplicationInfo = applicationManager.getApplicationInfo(packageName) ?: throw ManagerGenericException("Cannot find package name")
            // contains relies on ApplicationInfo equality; if an equal entry is already present,
            // nothing changes and false is returned.
            if (isVisibleApplication(
                    applicationInfo,
                    settings.shouldHideAppsWithoutLauncher(),
                    settings.shouldHideSystemApps(),
                    launchableAppsList,
                ) && !applicationInfoList.contains(applicationInfo)
            ) {
                // Drops an older entry for the same name whose info differs. For example, a stale
                // entry for "com.a" is removed and the fresh one added, leaving one entry for that
                // name.
                doRemovePackage(packageName)
                return applicationInfoList.add(applicationInfo)
            }
        } catch (e: ManagerGenericException) {
            LOGGER.error("Failed to get ApplicationInfo for ({})", packageName, e)
        }
        return false
    }

    /**
     * Both settings are read again for each application, not once per call.
     */
    private fun filterApplicationList(installedAppsList: List<ApplicationInfo>, launchableAppsList: List<String>): List<ApplicationInfo> {
        val filteredApplicationInfoList: MutableList<ApplicationInfo> = ArrayList()
        for (applicationInfo in installedAppsList) {
            if (isVisibleApplication(
                    applicationInfo,
                    settings.shouldHideAppsWithoutLauncher(),
                    settings.shouldHideSystemApps(),
                    launchableAppsList,
                )
            ) {
                filteredApplicationInfoList.add(applicationInfo)
            }
        }
        return filteredApplicationInfoList
    }

    /**
     * Launchability is checked before the system flag. With both flags true, a launchable system
     * app passes the first check and fails the second.
     */
    private fun isVisibleApplication(
        appInfo: ApplicationInfo,
        hideNonVisibleApps: Boolean,
        hideSystemApps: Boolean,
        launchableAppsList: List<String>,
    ): Boolean {
        if (hideNonVisibleApps && !launchableAppsList.contains(appInfo.packageName)) {
            LOGGER.debug("{} is not visible.", appInfo.packageName)
            return false
        }
        if (hideSystemApps && appInfo.isSystemApp) {
            LOGGER.debug("{} is system application.", appInfo.packageName)
            return false
        }
        return true
    }

    /**
     * A blank name never matches and returns null; otherwise the first matching entry is returned.
     */
    private fun findPackageInExistingAppList(pkgName: String): ApplicationInfo? {
        for (existingApp in applicationInfoList) {
            if (pkgName.isNotBlank() && existingApp.packageName == pkgName) {
                return existingApp
            }
        }

        return null
    }

    /**
     * Entries with null or blank names are skipped, and distinctBy keeps only the first entry for
     * each name.
     */
    private fun findPackagesInExistingAppList(packageNames: List<String>): List<ApplicationInfo> = applicationInfoList
        .filterNot {
            it.packageName.isNullOrBlank()
        }
        .filter {
            packageNames.contains(it.packageName)
        }
        .distinctBy {
            it.packageName
        }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DefaultInstalledApplicationsList::class.java)
    }
}
