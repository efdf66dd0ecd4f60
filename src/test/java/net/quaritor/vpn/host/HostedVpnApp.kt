package net.quaritor.vpn.host

import net.quaritor.vpn.VpnApp

/** The VPN app on a device where the agent stand-in is installed before the app starts. */
open class HostedVpnApp : VpnApp() {
    override fun onCreate() {
        AgentHost.install(this)
        beforeStart()
        super.onCreate()
    }

    /** What the device holds before the app's first start (e.g. a stored config). */
    open fun beforeStart() = Unit
}
