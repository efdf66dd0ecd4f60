package net.quaritor.vpn.model

import android.content.Intent
import com.wireguard.android.backend.Tunnel
import net.quaritor.comm.CommMuxMsg
import net.quaritor.comm.CommMuxPayloadType
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.stubs.agent.AgentVpnClient
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.LaunchService
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.AgentHost
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.waitUntil
import net.quaritor.vpn.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The server's VPN messages (key notify, interface up, change peers, interface down), as mux messages:
 * parsed, merged into the tunnel config, stored, the tunnel brought up and down through the backend, each acknowledged.
 */
@RunWith(HostRunner::class)
@Config(application = HostedVpnApp::class)
class ServerMessagesTest {
    private val app = RuntimeEnvironment.getApplication() as HostedVpnApp
    private val component = app.generatedComponent() as VpnComponent

    init {
        // the agent binds the app, which brings its mux link up
        AgentVpnClient(app).onServiceConnected(null, Robolectric.buildService(LaunchService::class.java).create().get()
            .onBind(Intent("net.quaritor.vpn.action.BIND")))
    }

    /** The server's message, passed on by the agent's mux as the wire buffer of a mux message. */
    private fun deliver(json: String) {
        val buffer = SotiDataBuffer()
        CommMuxMsg().apply {
            destination = "VPN"
            payloadType = CommMuxPayloadType.MESSAGE
            payload = json.toByteArray()
        }.store(buffer)
        waitUntil { AgentHost.mux.deliver(buffer.buffer.copyOf(buffer.length)) }
    }

    private fun tunnel() = runBlocking { component.tunnelManagerImpl.get().getTunnels()["SOTI_VPN"] }

    /** The config as the app's own store holds it. */
    private fun stored() = runBlocking { component.configStore.get().load("SOTI_VPN") }!!

    @Test
    fun keyNotifyInterfaceUpChangePeersThenDown() {
        // a message that cannot be applied is dropped, and the next ones are still handled
        deliver("""{"t":3,"dns":["not-an-ip"],"apps":[],"hubs":[]}""")
        deliver("""{"t":4,"pta":"10.8.0.2/32","prk":"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=","ked":1900000000}""")
        deliver("""{"t":3,"dns":["10.0.0.53"],"apps":[],"ssids":["Guest"],"hubs":[""" +
            """{"id":"hub-1","rsr":["10.0.0.0/8"],"enp":"192.0.2.10:51820","puk":"AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE=","pta":"10.8.0.1/32"},""" +
            """{"id":"hub-2","rsr":["10.0.0.0/8"],"enp":"192.0.2.20:51820","puk":"AgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgI=","pta":"10.8.0.1/32"}]}""")

        waitUntil(30_000) { tunnel()?.state?.value == Tunnel.State.UP }
        val config = tunnel()!!.config.value
        assertEquals(setOf("hub-1", "hub-2"), config.peersList.map { it.identifier }.toSet())
        assertEquals("10.8.0.2/32", config.`interface`.addresses.single().toString())
        assertEquals("SOTI_VPN", component.goBackend.get().getRunningTunnelName())
        assertEquals(2, stored().peersList.size)
        waitUntil { AgentHost.mux.sent.size >= 2 }

        // change peers: hub-2 goes, hub-3 comes, hub-1 learns its future key
        deliver("""{"t":2,"petr":[{"id":"hub-2"}],"petu":[{"id":"hub-1","fpuk":"BAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQ="}],"peta":[""" +
            """{"id":"hub-3","rsr":["10.0.0.0/8"],"enp":"192.0.2.30:51820","puk":"AwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwM=","pta":"10.8.0.1/32"}]}""")
        waitUntil { AgentHost.mux.sent.size >= 3 }
        val changed = tunnel()!!.config.value.peersList
        assertEquals(setOf("hub-1", "hub-3"), changed.map { it.identifier }.toSet())
        assertEquals("BAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQ=", changed.first { it.identifier == "hub-1" }.futurePublicKey?.toBase64())
        assertEquals(setOf("hub-1", "hub-3"), stored().peersList.map { it.identifier }.toSet())

        deliver("""{"t":0}""")
        waitUntil { tunnel()?.state?.value == Tunnel.State.DOWN }
        assertEquals(null, component.goBackend.get().getRunningTunnelName())
        assertEquals(0, tunnel()!!.config.value.peersList.size)
        waitUntil { AgentHost.mux.sent.size >= 4 }

        // the stored config keeps no requested UP, so a resume (or the next start) leaves the tunnel down
        assertEquals(null, stored().`interface`.requestedState)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Thread.sleep(1_000)
        assertEquals(Tunnel.State.DOWN, tunnel()?.state?.value)
        assertEquals(null, component.goBackend.get().getRunningTunnelName())
    }
}
