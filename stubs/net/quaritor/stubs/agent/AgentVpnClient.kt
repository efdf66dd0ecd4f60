// Stand-in for the agent's side of the VPN link: it binds the app's LaunchService
// (net.quaritor.vpn.action.BIND), hands in its ISotiVpnServiceCallback and answers the app's calls
// (always-on VPN, network-change listener), recording each.
package net.quaritor.stubs.agent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.CopyOnWriteArrayList
import net.quaritor.mobicontrol.sotivpn.ISotiVpnService
import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback

class AgentVpnCallback : ISotiVpnServiceCallback.Stub() {
    /** Names of the calls the app made, in order. */
    val calls: MutableList<String> = CopyOnWriteArrayList()

    /** Whether the agent grants always-on VPN (which also stands for the user's consent). */
    @Volatile
    var grantAlwaysOn = true

    override fun enableAlwaysOnVpn(lockdown: Boolean): Boolean = grantAlwaysOn.also { calls.add("enableAlwaysOnVpn") }
    override fun disableAlwaysOnVpn(): Boolean = true.also { calls.add("disableAlwaysOnVpn") }
    override fun releaseService() { calls.add("releaseService") }
    override fun registerNetworkChangeListener() { calls.add("registerNetworkChangeListener") }
    override fun unregisterNetworkChangeListener() { calls.add("unregisterNetworkChangeListener") }
}

class AgentVpnClient(private val context: Context, val callback: AgentVpnCallback = AgentVpnCallback()) : ServiceConnection {
    @Volatile
    var service: ISotiVpnService? = null
        private set

    fun bind(): Boolean = context.bindService(
        Intent("net.quaritor.vpn.action.BIND").setPackage(context.packageName), this, Context.BIND_AUTO_CREATE)

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = ISotiVpnService.Stub.asInterface(binder)?.also { it.registerCallback(callback) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}
