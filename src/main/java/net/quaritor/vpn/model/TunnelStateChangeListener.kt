package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel

/**
 * Notifies when the tunnel state changes.
 */
interface TunnelStateChangeListener {
    /**
     * Called with the tunnel's new state.
     */
    fun onTunnelStateChanged(tunnelState: Tunnel.State)
}
