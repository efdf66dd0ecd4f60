/*
 * Collects device facts: build values read once when the object loads, the device ID and name
 * taken from the agent's device-info map, this app's own version, and Gson helpers for JSON.
 */
package net.quaritor.vpn.util

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private const val FIELD_INTERNAL_TOTAL = "internalStorageTotal"
private const val FIELD_SYSTEM_TOTAL = "systemStorageTotal"

@Suppress("unused")
object MiscUtils {

    val SDK_INT = Build.VERSION.SDK_INT

    val MANUFACTURER:String = Build.MANUFACTURER ?: "unknown"
    val MODEL:String = Build.MODEL ?: "unknown"
    val VERSION_RELEASE:String = Build.VERSION.RELEASE ?: "unknown"

    private var deviceId: String? = null

    fun getDeviceId(context: Context): String {
        if (deviceId == null) {
            // The ID is cached only when found. A missing ID is requested again on later calls,
            // unlike McUtils.getDeviceId.
            deviceId = McUtils.getDeviceInfo(context)["deviceId"]
        }
        return deviceId ?: "Not available"
    }

    /**
     * Not cached; each call queries the agent again.
     */
    fun getDeviceName(context: Context) = McUtils.getDeviceInfo(context)["deviceName"] ?: "Not available"

    /**
     *  Gets the agent version string from the package manager.
     */
    fun getAgentVersion(context: Context): String {
        val pInfo: PackageInfo = context.packageManager.getPackageInfoCompat(context.packageName, 0)
        return pInfo.versionName ?: "Not available"
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type T at runtime. Any parse exception
     * yields null.
     */
    inline fun <reified T> fromJson(json: String?): T? {
        return try {
            Gson().fromJson(json, object : TypeToken<T>() {}.type)
        } catch (e:Exception) {
            null
        }
    }

    fun toJson(data: Any): String {
        return Gson().toJson(data)
    }

}
