/*
 * Tests the config store that saves a tunnel config through the agent's file storage, along with
 * peer parsing of stored status fields. The first test installs the agent pieces, saves with one
 * store instance and loads with a second. It then checks that the file on disk lacks a plain field
 * name, and that delete empties the listing and makes load return null. The second test parses
 * peer lines directly and needs no agent setup.
 */
package net.quaritor.vpn.config

import android.app.Application
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.ConfigImpl
import com.wireguard.config.PeerImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import net.quaritor.stubs.agent.AgentState
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.TestDispatchers
import net.quaritor.vpn.host.AgentHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The config store keeps the tunnel config, encrypted, in the agent's storage and reads it back. */
@RunWith(HostRunner::class)
@Config(application = Application::class)
class ConfigStoreTest {
    @Test
    fun savesAndLoadsThroughAgent() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        AgentHost.install(app)
        // The config carries a bypass list and a peer with extra fields, so the text comparison
        // below covers those fields too.
        val config = ConfigImpl.parse(CONFIG.byteInputStream())
        // The requested state is set after parsing, and the loaded config must keep it.
        config.`interface`.setRequestedState(Tunnel.State.UP)
        val store = SecureMCFileConfigStore(app, TestDispatchers())

        store.save("SOTI_VPN", config)

        // Loading through a second instance checks that the data survives outside the instance
        // that saved it.
        val loaded = SecureMCFileConfigStore(app, TestDispatchers()).load("SOTI_VPN")!!
        assertEquals(config.toWgQuickExtString(), loaded.toWgQuickExtString())
        assertEquals(Tunnel.State.UP, loaded.`interface`.requestedState)
        assertEquals(setOf("SOTI_VPN"), store.enumerate())
        // the agent holds the file, and not in clear text
        val kept = AgentState.filesDir.walk().filter { it.isFile && it.name == "SOTI_VPN.conf" }.single()
        // ISO-8859-1 maps every byte to one char, so any file content becomes a searchable string.
        // The field name Endpoint must not appear in it.
        assertFalse(String(kept.readBytes(), Charsets.ISO_8859_1).contains("Endpoint"))

        store.delete("SOTI_VPN")
        assertEquals(emptySet<String>(), store.enumerate())
        assertNull(store.load("SOTI_VPN"))
    }

    @Test
    fun parsedPeerKeepsItsStoredFailCountAndStatusTime() {
        val peer = PeerImpl.parse(listOf("Identifier = hub-1", "PeerStatus = FAILED", "FailCount = 2",
            "PeerStatusChangeTimestamp = 1000"))
        // A fixed sleep rather than polling: the values are checked once the status collector has
        // had time to run.
        Thread.sleep(500) // the status collector runs on Dispatchers.IO
        assertEquals(2, peer.failCount)
        // The stored count and timestamp survive parsing unchanged.
        assertEquals(1000L, peer.peerStatusChangeTimestamp)
    }

    private companion object {
        val CONFIG = """
            [Interface]
            Address = 10.8.0.2/32
            PrivateKey = AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=
            SsidsToBypassVPN = Guest, Lobby

            [Peer]
            Identifier = hub-1
            AllowedIPs = 10.0.0.0/8
            Endpoint = 192.0.2.10:51820
            IpAddress = 10.8.0.1/32
            PublicKey = AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE=
            FuturePublicKey = AgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgI=
        """.trimIndent()
    }
}
