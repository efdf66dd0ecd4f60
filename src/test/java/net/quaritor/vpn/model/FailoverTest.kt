package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.PeerStatus
import kotlinx.coroutines.runBlocking
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.di.VpnComponent
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.waitUntil
import net.quaritor.vpn.ui.StartTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Failover: the active peer's traffic stalls (bytes go out, none come back) and the next peer of
 * its queue takes its place. The manager checks every 15 s and gives up on a peer after two failing checks.
 */
@RunWith(HostRunner::class)
@Config(application = StartTest.StoredConfigVpnApp::class)
class FailoverTest {
    @Test
    fun stalledPeerIsReplacedByTheNext() {
        val component = (RuntimeEnvironment.getApplication() as HostedVpnApp).generatedComponent() as VpnComponent
        val tunnel = { runBlocking { component.tunnelManagerImpl.get().getTunnels()["SOTI_VPN"] } }
        val peer = { id: String -> tunnel()!!.config.value.peersList.first { it.identifier == id } }
        waitUntil(30_000) { tunnel()?.state?.value == Tunnel.State.UP && tunnel()!!.config.value.peersList.any { it.peerStatus.value == PeerStatus.ACTIVE } }
        val stalled = tunnel()!!.config.value.peersList.first { it.peerStatus.value == PeerStatus.ACTIVE }.identifier
        val next = if (stalled == "hub-1") "hub-2" else "hub-1"

        waitUntil(60_000) {
            component.goBackend.get().addTraffic(peer(stalled).publicKey!!, rx = 0, tx = 100)
            peer(stalled).peerStatus.value == PeerStatus.FAILED && peer(next).peerStatus.value == PeerStatus.ACTIVE
        }
        waitUntil(30_000) { tunnel()?.state?.value == Tunnel.State.UP }
    }
}
