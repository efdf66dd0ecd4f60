/*
 * Abstract store of WireGuard tunnels keyed by name, exposed both as a live flow and as a
 * suspending snapshot, together with lifecycle, state and statistics operations. The internal
 * constructor allows subclasses only inside this module.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel

import kotlinx.coroutines.flow.Flow

abstract class TunnelManager internal constructor() {

    abstract val tunnelsFlow: Flow<Map<String, Tunnel>>

    abstract suspend fun getTunnels(): Map<String, Tunnel>

    abstract fun onCreate()

    abstract suspend fun delete(tunnel: Tunnel)

    abstract fun setSavedTunnelState(
        name: String,
        state: Tunnel.State
    )

    abstract fun getTunnelStatistics(tunnel: Tunnel): Statistics

    abstract fun wipe()

    abstract fun requestShuffling()

    abstract fun reconcileTunnelState(trigger: String)

}
