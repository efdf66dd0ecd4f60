package net.quaritor.vpn.comm

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus

/**
 * The status code still to be reported; it stays stored until a send attempt has finished, so a
 * report cut off by the process dying is sent at the next start.
 */
val STATUS_PREF: Preferences.Key<Int> = intPreferencesKey("install_status")

/** Reports the outcome of applying the VPN configuration to the agent. */
interface InstallStatusSender {
    fun sendStatus(status: FeatureConfigurationStatus)

    fun sendStatus(code: Int)
}
