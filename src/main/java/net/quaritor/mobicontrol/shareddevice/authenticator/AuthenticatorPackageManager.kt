/*
 * Resolves the authenticator package configured in shared-device settings and checks whether it is
 * installed. The stored auth-app type is mapped to a package name through AppBasedAuthenticators,
 * so each call re-reads settings.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

import com.google.inject.Inject
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettingsStorage

class AuthenticatorPackageManager @Inject constructor(private val applicationInstallationService: ApplicationInstallationService, private val settingsStorage: SharedDeviceSettingsStorage) {

    @Throws(AuthenticatorPackageException::class)
    fun getInstalledAuthenticator(): String {
        try {
            // Service failures are rewrapped with their cause, so callers only handle
            // AuthenticatorPackageException; an uninstalled package throws too.
            return if (applicationInstallationService.isApplicationInstalled(getPackageName())) {
                getPackageName()
            } else {
                throw AuthenticatorPackageException("Authenticator package not installed")
            }
        } catch (e: ApplicationServiceException) {
            throw AuthenticatorPackageException("Exception occurred while querying package", e)
        }
    }

    fun getPackageName(): String {
        // An unmapped type yields an empty package name.
        return AppBasedAuthenticators[settingsStorage.getAuthAppType().toInt()]
    }

    fun isMatched(installedAppPackage: String): Boolean {
        return getPackageName() == installedAppPackage
    }

}
