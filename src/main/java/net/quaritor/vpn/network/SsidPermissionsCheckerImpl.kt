/*
 * Works out which location permissions are still missing while SSID bypass is in use and the SSID
 * cannot be read, and keeps a permission-request notification in step with that result.
 * NetworkManagerImpl passes in the bypass set through setSsidsToBypassVPN, and checkPermissions
 * reads it on each call.
 */
package net.quaritor.vpn.network

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import net.quaritor.vpn.AppNotificationManager
import net.quaritor.vpn.util.McUtils
import org.slf4j.LoggerFactory

class SsidPermissionsCheckerImpl(@ApplicationContext private val context: Context, private val notificationManager: AppNotificationManager) :
    SsidPermissionsChecker {
    /**
     * The set is empty until it is set, and while it is empty checkPermissions only removes the
     * notification and returns an empty set.
     */
    private var ssidsToBypassVPN: Set<String> = emptySet()
    private val logger = LoggerFactory.getLogger(javaClass)
    override fun setSsidsToBypassVPN(ssids: Set<String>) {
        logger.debug("setSsidsToBypassVPN $ssids")
        ssidsToBypassVPN = ssids
    }

    /**
     * Returns the names of the missing permissions, or an empty set when none are needed. For
     * example, a non-empty set, no readable SSID, coarse and fine granted and background denied on
     * API 29 gives {ACCESS_BACKGROUND_LOCATION} and shows the notification.
     */
    override suspend fun checkPermissions(): Set<String> {
        val permissions: MutableSet<String> = mutableSetOf()
        logger.debug("checkPermissions ssidsToBypassVPN:$ssidsToBypassVPN")
        if (ssidsToBypassVPN.isNotEmpty() && McUtils.getSsid(context).isNullOrEmpty()) {
            val sdkVersion = Build.VERSION.SDK_INT
            requirePermissionIfNotGranted(permissions, ACCESS_COARSE_LOCATION)
            requirePermissionIfNotGranted(permissions, ACCESS_FINE_LOCATION)
            // Background location is a separate permission only from API 29 (Q).
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                requirePermissionIfNotGranted(permissions, ACCESS_BACKGROUND_LOCATION)
            }
            logger.debug("Required permissions $permissions")

            if (permissions.isNotEmpty()) {
                notificationManager.showSsidPermissionRequestNotification()
            } else {
                notificationManager.removeSsidPermissionRequestNotification()
            }
        } else {
            notificationManager.removeSsidPermissionRequestNotification()
        }
        return permissions
    }

    /**
     * A permission whose check throws is logged and left out, so it never appears as missing.
     */
    private fun requirePermissionIfNotGranted(permissions: MutableSet<String>, permission: String) {
        try {
            if (!isPermissionGranted(permission)) {
                permissions.add(permission)
            }
        } catch (e: Exception) {
            logger.error("Can not add permission $permission to the list of required.")
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

}
