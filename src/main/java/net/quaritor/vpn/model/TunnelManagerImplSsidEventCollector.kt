/*
 * Reacts to each SSID event for the current tunnel under tunnelMutex. Bypass events take the
 * tunnel down, and recovered or initial events restart it; the event is then reported.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.android.backend.VpnSsidBypassEvent
import com.wireguard.android.backend.VpnSsidEvent
import com.wireguard.android.backend.VpnSsidInitialEvent
import com.wireguard.android.backend.VpnSsidRecoveredEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

class TunnelManagerImplSsidEventCollector<T>(
    private val manager: TunnelManagerImpl
) : FlowCollector<VpnSsidEvent> {

    override suspend fun emit(event: VpnSsidEvent) {
        manager.logger.info("vpnSsidEventFlow \nevent:$event tunnelTriggeredUpTime:${manager.tunnelTriggeredUpTime}")
        // With no current tunnel, the event is logged but neither acted on nor reported.
        manager.currentTunnel?.let { tunnel ->
            manager.tunnelMutex.withLock {
                when (event) {
                    is VpnSsidBypassEvent -> manager.setTunnelState(
                        tunnel,
                        Tunnel.State.DOWN
                    )

                    is VpnSsidRecoveredEvent,
                    is VpnSsidInitialEvent -> {
                        // The restart runs while tunnelMutex is held, so it cannot interleave with
                        // other holders such as resetTunnelUpJob.
                        manager.restartTunnel(tunnel)
                    }
                }
            }

            // post SSID event report
            manager.sendSSIDEventReport(event)
        }
    }
}
