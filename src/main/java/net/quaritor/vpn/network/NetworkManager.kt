/*
 * Declares a setter for the bypass SSID set, a trigger to recheck the network, and the latest
 * VpnSsidEvent as both a value and a shared flow.
 */
package net.quaritor.vpn.network

import com.wireguard.android.backend.VpnSsidEvent
import kotlinx.coroutines.flow.SharedFlow

interface NetworkManager {
    suspend fun setSsidsToBypassVPN(ssids: Set<String>)
    public fun notifyNetworkChange()

    val currentVpnSsidState: VpnSsidEvent

    val vpnSsidFlow: SharedFlow<VpnSsidEvent>
}
