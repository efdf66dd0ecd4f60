package net.quaritor.vpn.model

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback

/**
 * Proxy for invoking methods on Agent's [ISotiVpnServiceCallback] binder,
 * allowing for implementations that are resilient to different versions of the Agent's [ISotiVpnServiceCallback]
 */
internal interface SotiVpnServiceCallbackProxy {
    /**
     * Implementations may send nothing when the callback's transaction layout cannot be
     * determined.
     */
    fun registerNetworkChangeListener(callback: ISotiVpnServiceCallback)
    fun unregisterNetworkChangeListener(callback: ISotiVpnServiceCallback)
}
