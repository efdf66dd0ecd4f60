/*
 * Exercises the binder the VPN service hands to the agent. It uses a client object that records
 * callback calls, and a shared agent state that the test edits to simulate network changes. The
 * app starts with StartTest's stored config, whose bypass list gains the Guest SSID. Changing the
 * reported SSID then drives the tunnel's state. Each step waits on tunnel state or recorded calls,
 * because the service reacts on background threads.
 */
package net.quaritor.vpn

import android.content.Intent
import com.wireguard.android.backend.Tunnel
import kotlinx.coroutines.runBlocking
import net.quaritor.stubs.agent.AgentState
import net.quaritor.stubs.agent.AgentVpnClient
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.AgentHost
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.waitUntil
import net.quaritor.vpn.ui.StartTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * LaunchService's binder, as the agent uses it: registerCallback (the mux link comes up and the
 * network listener is registered), notifyNetworkChange (a bypassed Wi-Fi takes the tunnel down,
 * another brings it back, and the install status is reported), wipe and unregisterCallback.
 */
@RunWith(HostRunner::class)
@Config(application = AgentLinkTest.BypassConfigVpnApp::class)
class AgentLinkTest {
    class BypassConfigVpnApp : HostedVpnApp() {
        override fun beforeStart() {
            // Inserts the bypass line right after the requested-state line, so the stored config
            // starts UP and bypasses the Guest SSID.
            StartTest.storeConfig(this, "SOTI_VPN", StartTest.TWO_PEERS.replace("RequestedState = UP", "RequestedState = UP\nSsidsToBypassVPN = Guest"))
        }
    }

    @Test
    fun binderCalls() {
        val app = RuntimeEnvironment.getApplication() as HostedVpnApp
        val component = app.generatedComponent() as VpnComponent
        val service = Robolectric.buildService(LaunchService::class.java).create().get()
        // An unrelated action gets no binder.
        assertNull(service.onBind(Intent("other.action")))
        val agent = AgentVpnClient(app)
        // Reads the named tunnel's state, or null while it does not exist yet. runBlocking lets
        // the polling lambdas call the suspending lookup.
        val state = { runBlocking { component.tunnelManagerImpl.get().getTunnels()["SOTI_VPN"]?.state?.value } }
        // The tunnel must be up from the stored config before the agent connects. Startup gets a
        // longer wait than the default.
        waitUntil(30_000) { state() == Tunnel.State.UP }

        agent.onServiceConnected(null, service.onBind(Intent("net.quaritor.vpn.action.BIND")))
        // The mux link counts as up once it holds exactly the single handle type listed.
        waitUntil { AgentHost.mux.handleTypes.contentEquals(byteArrayOf(251.toByte())) }
        waitUntil { "registerNetworkChangeListener" in agent.callback.calls }

        // The reported SSID is on the bypass list, so the tunnel is expected to go down.
        AgentState.deviceInfo["network_info"] = mutableMapOf("ssid" to "Guest", "isWifiEnabled" to "true")
        agent.service!!.notifyNetworkChange()
        waitUntil(30_000) { state() == Tunnel.State.DOWN }
        // An SSID outside the bypass list brings the tunnel back up.
        AgentState.deviceInfo["network_info"] = mutableMapOf("ssid" to "Office", "isWifiEnabled" to "true")
        agent.service!!.notifyNetworkChange()
        waitUntil(30_000) { state() == Tunnel.State.UP }
        // the install status is reported to the agent
        waitUntil { AgentState.reports.any { it.getString("method") == "net.quaritor.mobicontrol.featureReport.method.report" } }

        agent.service!!.wipe()
        waitUntil { runBlocking { component.tunnelManagerImpl.get().getTunnels().isEmpty() } }
        // Wipe must clear both the live tunnels and the stored configs.
        assertEquals(emptySet<String>(), runBlocking { component.configStore.get().enumerate() })
        assertTrue("disableAlwaysOnVpn" in agent.callback.calls)

        agent.service!!.unregisterCallback()
        // Polled, because the flow is cleared off the test thread.
        waitUntil { sotiVpnCallbackFlow.value == null }
    }
}
