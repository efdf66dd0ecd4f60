// Stand-in for the WireGuard library's GoBackend and its native bridge (GoBackend, WgBridge, WgMonitor).
// No kernel or userspace tunnel can be brought up here: setState checks the VPN consent and the
// config, then records the tunnel as running; peer byte counters are fed through addTraffic.
package com.wireguard.android.backend

import android.content.Context
import android.content.Intent
import com.wireguard.config.ConfigImpl
import com.wireguard.crypto.Key
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import net.quaritor.vpn.AppNotificationManager
import net.quaritor.vpn.model.TunnelManagerImpl
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class WgBridge(val context: Context)

class WgMonitor(val logger: Logger)

class GoBackend(private val context: Context, private val bridge: WgBridge, private val monitor: WgMonitor) {

    private val logger = LoggerFactory.getLogger(GoBackend::class.java)

    @Volatile
    private var running: Tunnel? = null
    @Volatile
    private var runningConfig: ConfigImpl? = null
    private val traffic = ConcurrentHashMap<Key, LongArray>()

    @Volatile
    private var restartPending = false
    @Volatile
    private var retryPending = false

    /** A tunnel taken down to be brought up again (its VpnService is kept). */
    val isRestartPending: Boolean get() = restartPending

    fun setRestartPending(pending: Boolean) { restartPending = pending }

    fun setRetryPending(pending: Boolean) { retryPending = pending }

    fun getRunningTunnelName(): String? = running?.name

    fun isConfigUp(config: ConfigImpl): Boolean = running != null && runningConfig == config

    fun getStatistics(tunnel: Tunnel): Statistics =
        Statistics(if (tunnel.name == running?.name) traffic.mapValues { it.value.clone() } else emptyMap())

    /** Counts bytes received from / sent to the peer with [key] (the stand-in's traffic source). */
    fun addTraffic(key: Key, rx: Long, tx: Long) {
        traffic.compute(key) { _, v -> (v ?: LongArray(2)).also { it[0] += rx; it[1] += tx } }
    }

    @Throws(Exception::class)
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: ConfigImpl?): Tunnel.State {
        monitor.logger.info("setState ${tunnel.name} -> $state")
        if (state == Tunnel.State.UP) {
            if (config == null) throw BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG)
            if (android.net.VpnService.prepare(context) != null) throw BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED)
            context.startService(Intent(context, VpnService::class.java))
            running = tunnel
            runningConfig = config
        } else if (running?.name == tunnel.name) {
            running = null
            runningConfig = null
            traffic.clear()
        }
        (tunnel.state as? MutableStateFlow<Tunnel.State>)?.value = state
        return state
    }

    interface AlwaysOnCallback {
        fun vpnRevoked()
        fun alwaysOnVpnTriggered()
    }

    /** The system VPN service the tunnel runs in; here it only relays always-on starts and revocations. */
    open class VpnService : android.net.VpnService() {
        @JvmField
        var manager: TunnelManagerImpl? = null
        @JvmField
        var appNotificationManager: AppNotificationManager? = null

        override fun onCreate() {
            super.onCreate()
            val components = applicationContext as dagger.hilt.internal.GeneratedComponentManager<*>
            (components.generatedComponent() as GoBackend_VpnService_GeneratedInjector).injectGoBackend_VpnService(this)
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            // A start without our intent comes from the system's always-on VPN.
            if (intent?.component == null || intent.action == SERVICE_INTERFACE) manager?.alwaysOnVpnTriggered()
            return START_NOT_STICKY
        }

        override fun onRevoke() {
            manager?.vpnRevoked()
            super.onRevoke()
        }
    }
}
