/*
 * Limits the device's keyboards to one package through the device policy API, acting as the
 * agent's device admin.
 */
package net.quaritor.mobicontrol.keyboard

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.google.inject.Inject
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Makes the package the only permitted input method besides the system ones, through DevicePolicyManager.
 */
class DevicePolicyKeyboardManager @Inject constructor(context: Context) : KeyboardManager {
    private val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    private val admin = ComponentName(context, AgentDeviceAdminReceiver::class.java)

    override fun setKeyboard(packageName: String): Boolean =
        try {
            // The one-element list replaces any allow-list set before, and the platform's result
            // is returned as is.
            devicePolicyManager.setPermittedInputMethods(admin, listOf(packageName))
        } catch (e: SecurityException) {
            // A SecurityException, as when the agent isn't an active admin, is logged and reported
            // as false.
            LOGGER.error("Cannot set the preferred keyboard {}", packageName, e)
            false
        }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(DevicePolicyKeyboardManager::class.java)
    }
}
