/*
 * Finds the installed management agent app by package name and reaches it through its content
 * providers. Device and network info queries return cursors that are flattened into string maps,
 * and file access goes through a file-content provider. Each provider call first resolves the
 * agent's authority from its package name. When no agent is installed, the calls return null, an
 * empty string, zero or an empty map instead of throwing. The device ID is cached in the object
 * after its first lookup.
 */
package net.quaritor.vpn.util

import android.content.Context
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.slf4j.LoggerFactory
import java.io.FileNotFoundException
import kotlin.reflect.KClass

object McUtils {
    private val logger = LoggerFactory.getLogger(McUtils::class.java)
    const val NETWORK_INFO_SSID_KEY = "ssid"
    const val NETWORK_INFO_OPERATOR_NAME = "operatorName"
    const val NETWORK_INFO_CONNECTION_TYPE_KEY = "connectionType"
    const val NETWORK_INFO_IS_NETWORK_AVAILABLE_SSID = "isNetworkAvailable"
    const val NETWORK_INFO_IS_WIFI_ENABLED_KEY = "isWifiEnabled"
    const val MC_DEVICE_ID = "deviceId"
    const val MC_DEVICE_NAME = "deviceName"
    private const val NOT_REQUESTED_DEVICE_ID = "Not requested"
    private const val NOT_AVAILABLE_DEVICE_ID = "Not available"
    /**
     * Holds the not-requested sentinel until the first getDeviceId call, then keeps whatever that
     * call found, including the not-available text, so a missing ID is not looked up again.
     */
    private var deviceId = NOT_REQUESTED_DEVICE_ID
    /**
     * Matched as substrings anywhere in a package name by both package-scanning methods.
     */
    private val nonMcAgentPostfixes = arrayOf(".androidplus", ".enterprise", ".programmer", ".plugin", ".installer", ".test")

    /**
     * Keeps the first installed package that starts with "net.quaritor.mobicontrol" plus suffix and
     * contains none of the excluded postfixes anywhere. With an empty suffix,
     * "net.quaritor.mobicontrol.elm" matches and "net.quaritor.mobicontrol.plugin" does not. When several
     * match, installed-package order decides.
     */
    fun mcAgentPackageName(context: Context, suffix: String): String? {
        val expectedPackage = "net.quaritor.mobicontrol$suffix"
        val allApps = context.packageManager.getInstalledPackages(0).map { it.packageName }
        return allApps.asSequence()
                .filter { it.startsWith(expectedPackage) }
                .filter { pkg -> nonMcAgentPostfixes.none { pkg.contains(it) } }
                .firstOrNull()
    }

    fun getDeviceInfo(context: Context): Map<String, String> {
        // Key column must come first and value second, because keyValueCursorToMap reads columns 0
        // and 1 by position.
        val deviceInfo = requestMcDeviceInfo(context, "device_info", arrayOf("device_info_key", "device_info_value"))
        return keyValueCursorToMap(deviceInfo, String::class)
    }

    fun getDeviceId(context: Context): String {
        // Only the sentinel triggers a query, so even a failed lookup is cached for the life of
        // the object.
        if (deviceId != NOT_REQUESTED_DEVICE_ID) {
            return deviceId
        }
        val deviceInfoMap = getDeviceInfo(context)
        deviceId = deviceInfoMap.getOrElse(MC_DEVICE_ID) { NOT_AVAILABLE_DEVICE_ID }
        return deviceId
    }

    fun getMcNetworkInfo(context: Context): Map<String, String> {
        val networkInfo = requestMcDeviceInfo(context, "network_info", arrayOf("device_info_key", "device_info_value"))
        return keyValueCursorToMap(networkInfo, String::class)
    }

    fun getSsid(context: Context): String? {
        return getMcNetworkInfo(context)[NETWORK_INFO_SSID_KEY]
    }

    fun getMcAgentVersion(context: Context): String {
        // With no agent installed this gives an empty string; with an agent that has no
        // versionName it gives "Unavailable".
        val mcAgentPkgName: String = mcAgentPackageName(context, "") ?: return ""
        val pInfo: PackageInfo = context.packageManager.getPackageInfoCompat(mcAgentPkgName, 0)
        return pInfo.versionName ?: "Unavailable"
    }

    @JvmOverloads
    fun requestMcDeviceInfo(
        context: Context,
        uri: String,
        projection: Array<String>?,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
    ): Cursor? {
        // The query URI is the authority plus ".deviceInfo/" plus the path, so "network_info"
        // becomes "<authority>.deviceInfo/network_info". Only IllegalStateException and
        // SecurityException are logged and turned into null. Other exceptions propagate.
        return getMCAgentContentProviderAuthorities(context)?.let { baseUri ->
            try {
                context.contentResolver.query(
                    Uri.parse("${baseUri}.deviceInfo/$uri"),
                    projection, selection, selectionArgs, null
                )
            } catch (e: IllegalStateException) {
                logger.error("Cannot get Device Info: ${e.message}")
                null
            } catch (e: SecurityException) {
                logger.error("Cannot get Device Info: ${e.message}")
                null
            }
        }
    }

    /**
     * Swaps this app's package name in its own files directory for the agent's. For example,
     * "/data/user/0/com.example.vpn/files" with agent "com.example.agent" becomes
     * "/data/user/0/com.example.agent/files/<name>". replace changes every occurrence of the name
     * in the path.
     */
    fun getFilePathMc(context: Context, name: CharSequence): String {
        val mcAgentPkgName: String = mcAgentPackageName(context, "") ?: return ""
        val path = context.filesDir.absolutePath
        val pkgName = context.packageName
        return path.replace(pkgName, mcAgentPkgName) + "/" + name
    }

    @Throws(FileNotFoundException::class)
    fun openFileUsingMc(context: Context, filePath: String, mode: String): ParcelFileDescriptor? {
        // FileNotFoundException from openFileDescriptor reaches the caller. The result is null
        // when no agent authority is found.
        return getMCAgentContentProviderAuthorities(context)?.let { baseUri ->
            val uri = Uri.parse("${baseUri}.fileContent/$filePath")
            context.contentResolver.openFileDescriptor(uri, mode)
        }
    }

    /**
     * Deletes file that is placed in mc agents internal storage.
     */
    fun deleteFileUsingMc(context: Context, filePath: String): Int {
        return getMCAgentContentProviderAuthorities(context)?.let { baseUri ->
            val uri = Uri.parse("${baseUri}.fileContent/$filePath")
            // Returns the provider's deleted-row count, or 0 when no agent is installed.
            context.contentResolver.delete(uri, null, null)
        } ?: 0
    }

    /**
     * Rows with a null key or a null value are skipped. For a repeated key, the later row
     * overwrites the earlier one. use closes the cursor, and a null cursor yields an empty map.
     * Types not listed are read as blobs before the unchecked cast.
     */
    private fun <T : Any> keyValueCursorToMap(cursor: Cursor?, objClass: KClass<T>): Map<String, T> {
        val outMap = HashMap<String, T>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    if (!(it.isNull(0) || it.isNull(1))) {
                        val key = it.getString(0)
                        @Suppress("UNCHECKED_CAST")
                        try {
                            val value: T = when (objClass) {
                                Int::class -> it.getInt(1)
                                Long::class -> it.getLong(1)
                                Double::class -> it.getDouble(1)
                                Float::class -> it.getFloat(1)
                                Short::class -> it.getShort(1)
                                String::class -> it.getString(1)
                                else -> it.getBlob(1)
                            } as T
                            outMap[key] = value
                        } catch (e: NullPointerException) {
                        }
                    }
                } while (it.moveToNext())
            }
        }
        return outMap
    }

    fun getMCAgentContentProviderAuthorities(context: Context): String? {
        val mcAgentPkgName: String = mcAgentPackageName(context, "") ?: return null
        // Agent names ending ".elm" or ".elm.samsung" map to the elm authority, and ".androidwork"
        // maps to afw. Any other agent name gets the base authority.
        return when {
            mcAgentPkgName.endsWith(".elm") || mcAgentPkgName.endsWith(".elm.samsung") -> "content://net.quaritor.mobicontrol.elm"
            mcAgentPkgName.endsWith(".androidwork") -> "content://net.quaritor.mobicontrol.afw"
            mcAgentPkgName.endsWith("") -> "content://net.quaritor.mobicontrol"
            else -> null
        }

    }

    /**
     * Keeps the first installed package, in package-manager order, that starts with any listed
     * prefix and contains no excluded postfix. Returns null when none match.
     */
    fun getMCAgentPackageName(context: Context) :String?{
        val mcAgentPackages = listOf("net.quaritor.mobicontrol", "net.quaritor.mobicontrol.elm", "net.quaritor.mobicontrolandroidwork")
        val allApps = context.packageManager.getInstalledPackages(0).map { it.packageName }
        return allApps.asSequence()
            .filter { pkg -> mcAgentPackages.any { pkg.startsWith(it) } }
            .filter { pkg -> nonMcAgentPostfixes.none { pkg.contains(it) } }
            .firstOrNull()
    }

}
