package net.quaritor.vpn.ui

import android.app.Application
import android.view.View
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wireguard.config.ConfigImpl
import java.io.File
import kotlinx.coroutines.runBlocking
import net.quaritor.vpn.HostRunner
import net.quaritor.vpn.R
import net.quaritor.vpn.TestDispatchers
import net.quaritor.vpn.config.SecureMCFileConfigStore
import net.quaritor.vpn.host.HostedVpnApp
import net.quaritor.vpn.host.viewTree
import net.quaritor.vpn.host.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * Start: the app is created (with the agent stand-in on the device) and MainActivity launched; the
 * screen's view tree is written to target/vpn-screen-*.txt. Status screen: no config shows the
 * not-configured state, a stored two-peer config the peer list.
 */
@RunWith(HostRunner::class)
@Config(application = HostedVpnApp::class)
class StartTest {
    private fun launch(name: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.status_card) != null }
        return activity
    }

    private fun dump(activity: MainActivity, name: String) =
        File("target/vpn-screen-$name.txt").writeText(viewTree(activity.window.decorView))

    @Test
    fun notConfigured() {
        val activity = launch("not-configured")
        waitUntil { activity.findViewById<View>(R.id.error_parent).visibility == View.VISIBLE }
        dump(activity, "not-configured")
        assertEquals(activity.getString(R.string.not_configured_heading),
            activity.findViewById<TextView>(R.id.status_indicator_layout).text.toString())
    }

    @Test
    @Config(application = StoredConfigVpnApp::class)
    fun peerList() {
        val activity = launch("peers")
        // looked up afresh: each state the screen shows comes in a new list fragment
        fun list() = activity.findViewById<RecyclerView>(R.id.vpn_list)
        fun column(id: Int) = (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(id).text.toString() }.toSet()
        // one peer of the failover queue is brought up, the other waits
        val statuses = setOf(activity.getString(R.string.active), activity.getString(R.string.no_recent_activity))
        try {
            waitUntil(30_000) { list().visibility == View.VISIBLE && list().childCount == 2 && column(R.id.status) == statuses }
        } finally {
            dump(activity, "peers")
        }
        assertEquals(setOf("192.0.2.10", "192.0.2.20"), column(R.id.endpoint))
        assertEquals("10.8.0.2", activity.findViewById<TextView>(R.id.current_ip_addr).text.toString())
    }

    /** The app on a device where the agent already keeps a two-peer config for it. */
    class StoredConfigVpnApp : HostedVpnApp() {
        override fun beforeStart() {
            storeConfig(this, "SOTI_VPN", TWO_PEERS)
        }
    }

    companion object {
        /** Keeps [config] in the agent's store and marks it the last used tunnel, as a previous run would have. */
        fun storeConfig(app: Application, name: String, config: String) = runBlocking {
            SecureMCFileConfigStore(app, TestDispatchers()).create(name, ConfigImpl.parse(config.byteInputStream()))
            val job = Job()
            PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { app.preferencesDataStoreFile("settings") }
                .edit { it[stringPreferencesKey("last_used_tunnel")] = name }
            job.cancelAndJoin()
        }

        val TWO_PEERS = """
            [Interface]
            Address = 10.8.0.2/32
            PrivateKey = AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=
            RequestedState = UP

            [Peer]
            Identifier = hub-1
            AllowedIPs = 10.0.0.0/8
            Endpoint = 192.0.2.10:51820
            IpAddress = 10.8.0.1/32
            PublicKey = AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE=

            [Peer]
            Identifier = hub-2
            AllowedIPs = 10.0.0.0/8
            Endpoint = 192.0.2.20:51820
            IpAddress = 10.8.0.1/32
            PublicKey = AgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgI=
        """.trimIndent()
    }
}
