/*
 * Forwards listener registration and removal straight to the ISotiVpnServiceCallback methods,
 * relying on that interface's own transaction codes instead of probing the remote binder.
 */
package net.quaritor.vpn.model

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback

internal class DirectSotiVpnServiceCallbackProxy : SotiVpnServiceCallbackProxy {

    override fun registerNetworkChangeListener(callback: ISotiVpnServiceCallback) {
        callback.registerNetworkChangeListener()
    }

    override fun unregisterNetworkChangeListener(callback: ISotiVpnServiceCallback) {
        callback.unregisterNetworkChangeListener()
    }
}
