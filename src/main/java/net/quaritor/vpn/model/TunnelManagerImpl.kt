/*
 * Keeps a map of WireGuard tunnels loaded from ConfigStore, publishes it on tunnelsFlow, and
 * brings one current tunnel (persisted as last used) up or down through GoBackend. Agent and
 * system hooks launch their work on managerScope and serialize it with tunnelMutex. A bring-up
 * runs as a separate tunnelUpJob: it gets 'Always on VPN' consent, resolves endpoints, shuffles
 * peers, saves the config and calls the backend with retries and backoff. After a successful
 * bring-up, a failover loop compares per-peer byte counters every 15 seconds and restarts the
 * tunnel on the next peer or key when one stops answering. The agent's network-change listener
 * registration follows the current config's validity and requested state.
 */
package net.quaritor.vpn.model

import android.content.Context
import android.net.VpnService
import android.os.IBinder
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log

import com.wireguard.android.backend.BackendException
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.backend.VpnSsidBypassEvent
import com.wireguard.android.backend.VpnSsidEvent
import com.wireguard.android.backend.VpnSsidInitialEvent
import com.wireguard.android.backend.VpnSsidRecoveredEvent
import com.wireguard.config.ConfigImpl
import com.wireguard.config.InetNetwork
import com.wireguard.config.PeerImpl
import com.wireguard.config.PeerPublicKeyType
import com.wireguard.config.PeerStatus
import com.wireguard.crypto.Key

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException
import java.util.PriorityQueue
import java.util.Queue
import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import net.quaritor.comm.CommNotifyMsg
import net.quaritor.comm.NotifyType
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus
import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback
import net.quaritor.vpn.AppNotificationManager
import net.quaritor.vpn.comm.CommMessageSenderQueue
import net.quaritor.vpn.comm.InstallStatusSender
import net.quaritor.vpn.config.ConfigStore
import net.quaritor.vpn.network.NetworkManager
import net.quaritor.vpn.testhooks.debugRetryDelayMs
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.McUtils
import net.quaritor.vpn.util.UserKnobs
import net.quaritor.vpn.util.logMutex

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Wait between retries of configStore.enumerate() in tryLoadTunnels. Those retries happen only
 * while isAlwaysOnVpn is true, and there is no retry limit.
 */
private const val ACCESS_CONFIG_STORE_RETRY_DELAY = 500L
/**
 * Consecutive exceptions after which the failover check loop ends for good. Any check that
 * completes without an exception resets the count to zero.
 */
private const val MAX_EXCEPTION_IN_A_ROW_COUNT = 10
/**
 * Total backend.setState(UP) calls made by setStateUpWithRetry, so there are at most four waits
 * between them.
 */
private const val TUNNEL_UP_ATTEMPTS = 5
/**
 * First wait in setStateUpWithRetry, doubled after each failed attempt: 2000, 4000, 8000 and 16000
 * ms, about 30 seconds of waiting before the fifth and last attempt. A positive debugRetryDelayMs
 * replaces this starting value.
 */
private const val TUNNEL_UP_RETRY_INITIAL_DELAY = 2000L
/**
 * Passes resolveEndpoints makes over the peers. Only the last pass marks unresolved peers
 * FAILED_FQDN; each earlier pass that meets one waits one second and starts over.
 */
private const val DNS_RESOLUTION_RETRIES = 10
/**
 * Int milliseconds (300000) without any rx or tx change after which updatePeerFailover turns an
 * ACTIVE peer INACTIVE.
 */
private const val UPDATE_PEER_STATE_TO_INACTIVE_INTERVAL = 5 * 60 * 1000 // 5min
/**
 * A peer counts as unresponsive once its fails counter reaches this value. That means two checks
 * in which it sent data but received none.
 */
private const val MAX_FAILS_BEFORE_FAIL_OVER = 2
/**
 * Period of the failover loop. It is also the minimum age of a peer's lastChangeTime before
 * updatePeersFailover looks at that peer again.
 */
private const val FAILOVER_CHECK_INTERVAL = 15 * 1000L // 15sec
/**
 * Together with the window below: at most three revoke recoveries are allowed inside any
 * five-minute span.
 */
private const val REVOKE_RECOVERY_MAX = 3
/**
 * Pause after a successful revoke recovery before the persisted tunnel state is applied again. It
 * is taken with tunnelMutex released.
 */
private const val REVOKE_RECOVERY_RECONCILE_DELAY = 3000L
/**
 * Sliding window measured with SystemClock.elapsedRealtime, which keeps counting through deep
 * sleep, so time asleep still ages old entries out.
 */
private const val REVOKE_RECOVERY_WINDOW_MS = 5 * 60 * 1000L  // 5 minutes

/**
 * Entry points that change tunnel state launch on managerScope and take tunnelMutex, so their
 * steps do not interleave. The bring-up job and the failover loop run outside that lock and take
 * it only to save or restart.
 */
class TunnelManagerImpl internal constructor(
    @ApplicationContext private val context: Context,
    internal val backend: GoBackend,
    private val configStore: ConfigStore,
    private val dispatchers: DispatcherProvider,
    private val callback: StateFlow<ISotiVpnServiceCallback?>,
    private val appNotificationManager: AppNotificationManager,
    private val installStatusSender: InstallStatusSender,
    internal val tunnelMutex: Mutex,
    private val userKnobs: UserKnobs,
    private val networkManager: NetworkManager,
    private val commMessageSenderQueue: CommMessageSenderQueue,
    private val callbackProxy: SotiVpnServiceCallbackProxy
) : TunnelManager(), GoBackend.AlwaysOnCallback {
    internal val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * replay = 1 means a new collector immediately gets the last emitted map. Each emit passes the
     * tunnels HashMap itself.
     */
    override val tunnelsFlow: MutableSharedFlow<Map<String, Tunnel>> = MutableSharedFlow(replay = 1)

    /**
     * Returns the same HashMap instance the manager mutates, not a snapshot.
     */
    override suspend fun getTunnels(): Map<String, TunnelImpl> = tunnels

    /**
     * SupervisorJob means a failure in one launched coroutine, such as a failover loop or a
     * bring-up, does not cancel the scope or its other coroutines.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + dispatchers.default())

    /**
     * Whether the agent has 'Always on VPN' on, as far as this class knows. It is set by
     * alwaysOnVpnTriggered and by agent replies, and cleared on revoke. It decides whether
     * setTunnelStateUp asks for consent and whether tryLoadTunnels keeps retrying.
     */
    private var isAlwaysOnVpn = false

    /**
     * Whether the tunnel should be up. It is set when an UP request passes the SSID check and
     * cleared only by a plain DOWN or by wipe. vpnRevoked recovers only while it is true. Volatile
     * because coroutines on different threads read and write it.
     */
    @Volatile
    private var tunnelWanted = false

    /**
     * The tunnel that UP/DOWN requests act on. Within this class every change goes through
     * setCurrentTunnel, which also persists the name as last used.
     */
    internal var currentTunnel: TunnelImpl? = null
    /**
     * Keyed by tunnel name; addToList replaces an entry with the same name.
     */
    private val tunnels: HashMap<String, TunnelImpl> = HashMap()
    /**
     * Cleared by requestShuffling. While true, shufflePeers returns without touching the config.
     */
    internal var isShuffled: Boolean = false
    /**
     * Pending or running bring-up started by setTunnelState. The job's completion handler clears
     * it, but only while it still refers to that same job.
     */
    internal var tunnelUpJob: Job? = null
    /**
     * Wall-clock time set right after setStateUpWithRetry returns successfully.
     */
    internal var tunnelTriggeredUpTime: Long = 0
    /**
     * The polling loop started by startFailover. startFailover cancels any previous one first, so
     * at most one loop is started at a time.
     */
    private var failoverJob: Job? = null
    /**
     * One priority queue per network set, ordered by failoverComparator. The head of each queue is
     * the peer that markActive and tryChangePeers treat as preferred.
     */
    internal val failoverQueues: HashMap<Set<InetNetwork>, PriorityQueue<PeerImpl>> = HashMap()
    /**
     * Reverse lookup from a peer to its queue, so updatePeersFailover can re-sort a peer after its
     * fields change.
     */
    internal val failoverPeerToQueue: HashMap<PeerImpl, PriorityQueue<PeerImpl>> = HashMap()
    /**
     * elapsedRealtime stamps of recent revoke recoveries, oldest first. tryConsumeRevokeRecovery
     * trims it.
     */
    private val revokeRecoveryTimes = ArrayDeque<Long>()

    // Remember which network-listener handle the agent accepted per binder, so we
    // re-register only when the binder changes (service rebind) or the flag flips,
    // instead of on every persisted-config apply.
    private var networkListenerBinder: IBinder? = null
    /**
     * null means nothing is known to be registered with the current binder, so the next reconcile
     * always calls the agent.
     */
    private var networkListenerRegistered: Boolean? = null

    // Whether the agent's network-change listener should be registered: true while the current
    // config is valid and its requested state is not DOWN.
    private var networkListenerDesired: Boolean? = null

    // Serializes the network listener reconcile, so a concurrent unregister can't interleave
    // with an in-flight register.
    internal val networkListenerMutex = Mutex()

    /**
     * Every value of the callback StateFlow, including null while no agent is bound, is handed to
     * TunnelManagerImplNetworkListenerCollector for as long as managerScope lives.
     */
    init {
        managerScope.launch {
            callback.collect(TunnelManagerImplNetworkListenerCollector<Unit>(this@TunnelManagerImpl))
        }
    }

    private suspend fun configureNetworkListener(config: ConfigImpl?) {
        // Serialize against concurrent callers: two interleaved register/unregister calls could
        // otherwise leave the listener on with a flag that disagrees with what the agent would be told.
        networkListenerMutex.withLock {
            // Example: a valid config whose requestedState is DOWN yields null here, just like a
            // null or invalid config. In all three cases desired becomes false and the listener
            // gets unregistered.
            val effectiveConfig = config?.takeIf { ConfigurationVerifier.isConfigValid(it) }
                ?.takeIf {
                    it.`interface`.requestedState == null ||
                        it.`interface`.requestedState == Tunnel.State.UP
                }
            // Stored before reconciling, so a later reconcileNetworkListener call (for example
            // after a rebind) can apply it without a config at hand.
            networkListenerDesired = effectiveConfig != null

            // Updates network-specific SSIDs to bypass VPN from config
            networkManager.setSsidsToBypassVPN(effectiveConfig?.`interface`?.ssidsToBypassVPN ?: emptySet())

            reconcileNetworkListener()
        }
    }

    /**
     * Applies [networkListenerDesired] to the currently-bound agent, re-registering only when the
     * binder changed (service rebind) or the value differs from what was last sent.
     */
    internal fun reconcileNetworkListener() {
        // callback.value is read once, so every step below talks to the same agent instance.
        val callback = callback.value ?: run {
            // Not connected - forget the last registered state, so the next binder
            // re-registers fresh
            networkListenerBinder = null
            networkListenerRegistered = null
            return
        }
        // null means configureNetworkListener has not run yet, so there is nothing to apply.
        val desired = networkListenerDesired ?: return
        val binder = callback.asBinder()
        // The call is skipped only when this exact binder already got this exact value. A new
        // binder after a rebind is always told again.
        if (networkListenerBinder == binder && networkListenerRegistered == desired) return

        try {
            if (desired) {
                callbackProxy.registerNetworkChangeListener(callback)
            } else {
                callbackProxy.unregisterNetworkChangeListener(callback)
            }

            // Recorded only after the agent call returns. Any exception caught below leaves the
            // old record in place, so the next configure or reconcile call tries again.
            networkListenerBinder = binder
            networkListenerRegistered = desired
            logger.debug("Network listener registration updated: $desired")
        } catch (e: RemoteException) {
            logger.error("Unable to update network listener registration: $desired", e)
            // transport failure - leave state as-is so the next apply retries
        } catch (e: IllegalArgumentException) {
            // IllegalArgumentException is a RuntimeException, so this block must stay before the
            // RuntimeException block to get its own log message.
            logger.error("Agent rejected network listener registration: $desired", e)
        } catch (e: RuntimeException) {
            logger.error("Agent denied network listener registration: $desired", e)
        }
    }

    /**
     * Returns null and changes nothing when no config was loaded. Otherwise it registers the
     * tunnel, replacing any entry with the same name, and publishes the map.
     */
    private suspend fun addToList(name: String, config: ConfigImpl?, state: Tunnel.State): TunnelImpl? {
        logger.debug("addToList name:$name")
        if (config == null) {
            logger.error("Can not add null config.")
            return null
        }
        val tunnel = TunnelImpl(name, state, config)
        tunnel.config.emit(config)
        tunnels[tunnel.name] = tunnel
        tunnelsFlow.emit(tunnels)
        return tunnel
    }

    /**
     * Persists first, then registers the config returned by configStore.create as a DOWN tunnel.
     * If create returns null, no tunnel is added and null is returned.
     */
    suspend fun createTunnel(name: String, config: ConfigImpl): TunnelImpl? {
        val newConfig = configStore.create(name, config)
        return addToList(name, newConfig, Tunnel.State.DOWN)
    }

    override suspend fun delete(tunnel: Tunnel) {
        // tunnelMutex is held for the whole delete. The in-memory removal happens first and is
        // undone if taking the tunnel down or deleting its stored config fails.
        tunnelMutex.withLock {
            require(tunnel is TunnelImpl) { "tunnel should be ObservableTunnel." }
            val originalState: Tunnel.State = tunnel.state.value
            // Captured before any change, so a failed delete can bring the tunnel back up with the
            // same config.
            val config = tunnel.config.first()
            val deletingCurrent = tunnel == currentTunnel
            if (deletingCurrent) {
                // Cancelling and joining while holding the lock does not deadlock. The job's wait
                // for tunnelMutex is cancellable, and its completion handler takes the lock in a
                // separate coroutine later.
                tunnelUpJob?.cancelAndJoin()
                tunnelUpJob = null
                // Cleared so no restart stays marked pending for a tunnel that is being removed.
                backend.setRestartPending(false)
                stopFailover()
            }
            if (deletingCurrent) setCurrentTunnel(null)
            tunnels.remove(tunnel.name)
            tunnelsFlow.emit(tunnels)
            try {
                // If the backend down step or the store delete throws, a tunnel that was UP is set
                // UP again with the captured config, and the error is rethrown to the outer block.
                try {
                    if (originalState == Tunnel.State.UP) backend.setState(tunnel, Tunnel.State.DOWN, null)
                    configStore.delete(tunnel.name)
                } catch (e: Throwable) {
                    if (originalState == Tunnel.State.UP) backend.setState(tunnel, Tunnel.State.UP, config)
                    throw e
                }
                if (deletingCurrent) {
                    configureNetworkListener(null)
                }
            } catch (e: Throwable) {
                // Restores the map entry and the current tunnel. The delete ends here and the
                // exception is not passed on to the caller.
                tunnels[tunnel.name] = tunnel
                tunnelsFlow.emit(tunnels)
                if (deletingCurrent) setCurrentTunnel(tunnel)
            }
        }
    }

    /**
     * No-op for an unchanged value, so the last-used name is written only when the choice actually
     * changes.
     */
    private fun setCurrentTunnel(value: TunnelImpl?) {
        logger.logMutex(tunnelMutex)
        if (value == currentTunnel)
            return

        currentTunnel = value
        // Blocks the calling thread until userKnobs has stored the name.
        runBlocking {
            userKnobs.setLastUsedTunnel(value?.name)
        }
    }

    override fun onCreate() {
        logger.info("onCreate()")

        // Loading and applying the persisted state run under tunnelMutex. SSID event collection
        // starts only after that block has released the lock, so events see a loaded tunnel list.
        managerScope.launch {
            tunnelMutex.withLock {
                tryLoadTunnels()
                applyPersistedTunnelState("onCreate")
            }

            networkManager.vpnSsidFlow.collect(
                TunnelManagerImplSsidEventCollector<Unit>(this@TunnelManagerImpl)
            )
        }
    }

    /**
     * Applies the persisted requested state of the current tunnel: brings it up when the persisted
     * state is UP and the tunnel is not up yet.
     */
    private suspend fun applyPersistedTunnelState(trigger: String) {
        // Keeps the network-change listener in sync with the persisted config
        configureNetworkListener(currentTunnel?.config?.value)
        // The listener call above runs even with no current tunnel; with a null config the agent
        // is told to unregister.
        val tunnel = currentTunnel ?: run {
            logger.info("applyPersistedTunnelState($trigger): no last used tunnel")
            return
        }
        val config = tunnel.config.value
        // Example: a config saved with requestedState DOWN stays down. A config with no
        // requestedState comes up only if ConfigurationVerifier accepts it.
        val requestedState = config.`interface`.requestedState
            ?: inferLegacyRequestedState(trigger, config)
        if (requestedState != Tunnel.State.UP) {
            logger.info("applyPersistedTunnelState($trigger): persisted state is $requestedState, leaving '${tunnel.name}' down")
            return
        }
        // An up tunnel is left alone, because setTunnelState would cancel the running bring-up and
        // start another.
        if (tunnel.state.value == Tunnel.State.UP) {
            logger.info("applyPersistedTunnelState($trigger): '${tunnel.name}' is already up")
            return
        }
        logger.info("applyPersistedTunnelState($trigger): bringing '${tunnel.name}' up")
        // setTunnelState only launches the bring-up and returns. The caller still holds
        // tunnelMutex, which the bring-up job takes later to save the config.
        setTunnelState(tunnel, Tunnel.State.UP)
    }

    /**
     * Fallback for configs with no persisted requested state: UP when the config is valid,
     * DOWN otherwise.
     */
    private fun inferLegacyRequestedState(trigger: String, config: ConfigImpl): Tunnel.State {
        val state = if (ConfigurationVerifier.isConfigValid(config)) Tunnel.State.UP else Tunnel.State.DOWN
        logger.info("applyPersistedTunnelState($trigger): config has no persisted state, inferred $state from config validity")
        return state
    }

    private suspend fun tryLoadTunnels() {
        logger.logMutex(tunnelMutex)
        // Any exception inside, including from load or userKnobs, is logged and swallowed. Tunnels
        // added before the failure stay in the map.
        try {
            logger.info("tryLoadTunnels isAlwaysOnVpn:$isAlwaysOnVpn")
            var present: Set<String>? = null
            // Loops until enumerate succeeds, catching only IllegalStateException. With
            // isAlwaysOnVpn it retries every 500 ms with no limit; otherwise a failure counts as
            // an empty store.
            while (present == null) {
                present = try {
                    configStore.enumerate()
                        .also {
                            logger.info("enumerate files:${it}")
                        }
                } catch (e: IllegalStateException) {
                    if (isAlwaysOnVpn) {
                        logger.error("Can not get configs list. Retry after 500ms", e)
                        delay(ACCESS_CONFIG_STORE_RETRY_DELAY)
                        null
                    } else {
                        logger.error("Can not find configs list file", e)
                        emptySet()
                    }
                }
            }
            // Names already in tunnels are skipped, so existing TunnelImpl objects keep their
            // state. A new tunnel starts UP only if the backend reports it as the running one.
            val running = backend.getRunningTunnelName()
            for (name in present) {
                if (!tunnels.containsKey(name)) {
                    val config: ConfigImpl?  = configStore.load(name)
                    val state: Tunnel.State = if (name == running) Tunnel.State.UP else Tunnel.State.DOWN
                    // addToList ignores names whose load returned null.
                    addToList(name, config, state)
                }
            }
            val lastUsedName = userKnobs.lastUsedTunnel.firstOrNull()
            logger.debug("tryLoadTunnels lastUsedName:${lastUsedName} ${tunnels.containsKey(lastUsedName)}")
            // With no stored last-used name, the current tunnel is left as it was.
            if (lastUsedName == null)
                return

            // A stored name with no loaded tunnel makes the current tunnel null. If a tunnel was
            // current, setCurrentTunnel then also clears the stored name.
            setCurrentTunnel(tunnels[lastUsedName])
            currentTunnel?.config?.value?.`interface`?.ssidsToBypassVPN?.let {
                networkManager.setSsidsToBypassVPN(it)
            }
            logger.debug("tryLoadTunnels lastUsedTunnel\n ${currentTunnel?.config?.value?.toLogString()}")
        } catch (e: Throwable) {
            logger.error(Log.getStackTraceString(e))
        }
    }

    /**
     * Callers in this class hold tunnelMutex. The store is written first, so if configStore.save
     * throws, the in-memory config stays unchanged.
     */
    suspend fun saveConfig(tunnel: TunnelImpl, config: ConfigImpl) {
        logger.logMutex(tunnelMutex)

        configStore.save(tunnel.name, config)
        tunnel.config.value = config

        // Only the current tunnel's config drives the network listener and the bypass SSIDs.
        if (tunnel != currentTunnel) return

        configureNetworkListener(config)
    }

    /**
     * Fire-and-forget: once the lock is free, it saves whatever config the current tunnel holds.
     * This lets the failover loop, which does not hold tunnelMutex, persist changes.
     */
    private fun saveCurrentConfig() {
        managerScope.launch {
            tunnelMutex.withLock {
                currentTunnel?.let { tunnel ->
                    saveConfig(tunnel, tunnel.config.value)
                }
            }
        }
    }

    /**
     * Callers hold tunnelMutex. Any earlier bring-up is cancelled and awaited before the new
     * request is applied, so two bring-ups launched here never overlap.
     */
    suspend fun setTunnelState(tunnel: TunnelImpl, requestedState: Tunnel.State, revokeAlwaysOnVPN: Boolean = true) {
        logger.logMutex(tunnelMutex)
        logger.debug("setTunnelState requestedState:${requestedState} config.requestedState:${tunnel.config.value.`interface`.requestedState} current VpnSsidState:${networkManager.currentVpnSsidState}")

        val config = tunnel.config.value

        // The listener reflects the target tunnel's config before the state change.
        configureNetworkListener(config)
        tunnelUpJob?.cancelAndJoin()
        tunnelUpJob = null

        when (requestedState) {
            Tunnel.State.UP -> {
                // The current tunnel is taken down with DOWN_RESTART and without revoking 'Always
                // on VPN', so switching tunnels keeps consent. The new tunnel's config is passed,
                // so it decides whether a restart is marked pending.
                if (currentTunnel?.state?.value == Tunnel.State.UP && !backend.isConfigUp(config)) {
                    // Another tunnel is active. Take it down.
                    setTunnelStateDown(currentTunnel!!, config, Tunnel.State.DOWN_RESTART, revokeAlwaysOnVPN = false)
                }
                setCurrentTunnel(tunnel)
                // The SSID state decides the outcome. On a network whose SSID bypasses the VPN, an
                // UP request takes the tunnel down and still reports success.
                when (val state = networkManager.currentVpnSsidState) {
                    is VpnSsidRecoveredEvent,
                    is VpnSsidInitialEvent -> {
                        tunnelWanted = true
                        // Started lazily so tunnelUpJob holds the job before its body or
                        // completion handler can run. Otherwise a job that finished at once could
                        // clear itself before being recorded.
                        val job = managerScope.launch(start = CoroutineStart.LAZY) {
                            setTunnelStateUp(tunnel, config)
                        }
                        tunnelUpJob = job
                        // The handler cannot suspend, so it launches a coroutine to take the lock.
                        // The identity check keeps a newer job from being forgotten.
                        job.invokeOnCompletion {
                            managerScope.launch {
                                tunnelMutex.withLock {
                                    if (tunnelUpJob == job) tunnelUpJob = null
                                }
                            }
                        }
                        job.start()
                    }

                    is VpnSsidBypassEvent -> {
                        // This DOWN clears tunnelWanted and always allows revoking 'Always on
                        // VPN', whatever revokeAlwaysOnVPN the caller passed.
                        setTunnelStateDown(tunnel, config, Tunnel.State.DOWN, revokeAlwaysOnVPN = true)
                        sendInstallStatus(FeatureConfigurationStatus.SUCCESS)
                        sendSSIDEventReport(state)
                    }
                }
            }

            // The caller's revokeAlwaysOnVPN takes effect only on this path.
            Tunnel.State.DOWN, Tunnel.State.DOWN_RESTART ->
                setTunnelStateDown(tunnel, config, requestedState, revokeAlwaysOnVPN)
        }
    }

    internal suspend fun setTunnelStateUp(tunnel: TunnelImpl, config: ConfigImpl) {
        // Runs inside tunnelUpJob, outside tunnelMutex except for the save step below.
        logger.debug("setTunnelStateUp current state:${tunnel.state.value} isAlwaysOnVpn:${isAlwaysOnVpn} callback.value:${callback.value}")
        // While the 'Always on VPN' flag is not set, ask the agent for it before bringing the
        // tunnel up; without it the user has to grant VPN permission.
        if (!isAlwaysOnVpn) {
            // With no bound agent, the consent check is skipped and the bring-up goes ahead.
            callback.value?.let {
                logger.debug("Request 'Always on VPN' feature from MC Agent over AIDL")
                // Consent counts as given if the agent answers true, or else if VpnService.prepare
                // returns null, meaning the app already holds VPN permission. The || means prepare
                // is called only when the agent says no or the call fails.
                val consented = callAgent("Request 'Always on VPN' from MC Agent failed") { it.enableAlwaysOnVpn(false) } ||
                    (VpnService.prepare(context) == null).also { granted ->
                        logger.debug("'Always on VPN' was not provided by MC Agent. Is permission granted by the user:$granted")
                    }
                if (!consented) {
                    logger.debug("Ask user to provide permission.")
                    showVpnPermissionRequestNotification()
                    // Returns without reporting install status; tunnelUpJob then simply completes.
                    return
                }
            }
        }

        // These steps run before the save. Resolution may wait up to nine seconds and returns
        // early, without error, when the job is cancelled.
        resolveEndpoints(config)
        shufflePeers(tunnel)
        markActive()

        // resolveEndpoints returns quietly on cancellation, so this stops a cancelled bring-up
        // before it persists the config; under tunnelMutex, as saveConfig expects, so a message
        // handler that saves and cancels under the lock is never overwritten.
        tunnelMutex.withLock {
            // withLock is inline, so this return leaves setTunnelStateUp and releases the lock.
            if (!coroutineContext.isActive) return
            saveConfig(tunnel, config)
        }
        // The previous loop is stopped before the backend is touched. A new loop starts only after
        // the tunnel comes up.
        stopFailover()

        try {
            setStateUpWithRetry(tunnel, config)
            tunnelTriggeredUpTime = System.currentTimeMillis()
            startFailover(tunnel, config)
            sendInstallStatus(FeatureConfigurationStatus.SUCCESS)
        } catch (e: Throwable) {
            logger.error("Error occurs when trying to set tunnel state", e)
            // A cancelled bring-up reports nothing; only real failures are reported as FAILURE.
            if (e !is CancellationException) {
                sendInstallStatus(FeatureConfigurationStatus.FAILURE)
            }
        }
    }

    private suspend fun setStateUpWithRetry(tunnel: TunnelImpl, config: ConfigImpl) {
        val debugDelay = debugRetryDelayMs(context)
        // Example: with no debug delay, waits are 2000, 4000, 8000 and 16000 ms between the five
        // attempts.
        var backoffMs = if (debugDelay > 0) debugDelay else TUNNEL_UP_RETRY_INITIAL_DELAY
        try {
            for (attempt in 1..TUNNEL_UP_ATTEMPTS) {
                // Tells the backend whether another attempt follows. It is false on the last
                // attempt and, through finally, on every exit, including cancellation.
                backend.setRetryPending(attempt < TUNNEL_UP_ATTEMPTS)
                try {
                    backend.setState(tunnel, Tunnel.State.UP, config)
                    if (attempt > 1) logger.info("setStateUpWithRetry: succeeded on attempt $attempt")
                    return
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    if (attempt == TUNNEL_UP_ATTEMPTS) {
                        logger.error("setStateUpWithRetry: giving up after $attempt attempts", e)
                        throw e
                    } else {
                        logger.warn("setStateUpWithRetry: attempt $attempt failed, retrying in ${backoffMs}ms", e)
                        // If the backend reports missing consent, the agent is asked again. The
                        // stored flag becomes whether VPN consent is granted now, before the next
                        // attempt.
                        if (e is BackendException && e.reason == BackendException.Reason.VPN_NOT_AUTHORIZED) {
                            isAlwaysOnVpn = requestAlwaysOnVpnFromAgent("VPN_NOT_AUTHORIZED on attempt $attempt")
                        }
                        delay(backoffMs)
                        backoffMs *= 2
                    }
                }
            }
        } finally {
            backend.setRetryPending(false)
        }
    }

    /**
     * Not suspending. Backend errors are logged and not rethrown.
     */
    private fun setTunnelStateDown(tunnel: TunnelImpl, config: ConfigImpl, state: Tunnel.State, revokeAlwaysOnVPN: Boolean = true) {
        logger.debug("setTunnelStateDown current state:${tunnel.state.value} state:$state isAlwaysOnVpn:$isAlwaysOnVpn")
        // Only a plain DOWN means the tunnel is no longer wanted. DOWN_RESTART keeps tunnelWanted
        // for the bring-up that follows.
        if (state == Tunnel.State.DOWN) {
            tunnelWanted = false
        }
        if (revokeAlwaysOnVPN && isAlwaysOnVpn && state == Tunnel.State.DOWN) {
            callback.value?.let {
                logger.debug("Switch off 'Always on VPN' feature from MC Agent over AIDL")
                // isAlwaysOnVpn becomes false only if the agent confirms. A false answer or a
                // RemoteException leaves it true.
                isAlwaysOnVpn = !callAgent("Switch off 'Always on VPN' from MC Agent failed") { it.disableAlwaysOnVpn() }
            }
        }
        stopFailover()
        // A restart is pending only for DOWN_RESTART with a valid config
        backend.setRestartPending(state == Tunnel.State.DOWN_RESTART && ConfigurationVerifier.isConfigValid(config))
        // If setState throws, the pending-restart flag set just above is cleared again, so a
        // failed teardown leaves no restart waiting.
        try {
            backend.setState(tunnel, state, config)
        } catch (e: Throwable) {
            backend.setRestartPending(false)
            logger.error("Error occurs when trying to set tunnel state DOWN", e)
        }
    }

    /**
     * The UP step only launches the bring-up job, so this returns before the tunnel is up.
     * doFailover calls it with tunnelMutex held.
     */
    internal suspend fun restartTunnel(tunnel: TunnelImpl) {
        logger.debug("restartTunnel")
        setTunnelState(tunnel, Tunnel.State.DOWN_RESTART)
        setTunnelState(tunnel, Tunnel.State.UP)
    }

    override fun setSavedTunnelState(name: String, state: Tunnel.State) {
        // Runs later on managerScope. A name not in tunnels is only logged and otherwise ignored.
        managerScope.launch {
            tunnelMutex.withLock {
                logger.debug("setSavedTunnelState name:$name state:$state tunnel:${tunnels[name]}")
                tunnels[name]?.let { setTunnelState(it, state) }
            }
        }
    }

    private fun showVpnPermissionRequestNotification() {
        appNotificationManager.showVpnPermissionRequestNotification()
    }

    /**
     * Asks the MC Agent for 'Always on VPN' and reports whether the VPN is allowed to run
     * afterwards, i.e. whether VPN consent is granted.
     */
    private fun requestAlwaysOnVpnFromAgent(reason: String): Boolean {
        val callback = callback.value ?: run {
            logger.warn("VPN consent is missing ($reason) and MC Agent is not bound, cannot request 'Always on VPN'")
            return false
        }
        // The agent's answer is only logged. The result comes from VpnService.prepare afterwards,
        // so an agent that answers true without consent being granted still yields false.
        val agentAck = callAgent("Request 'Always on VPN' from MC Agent failed ($reason)") { callback.enableAlwaysOnVpn(false) }
        val consentGranted = VpnService.prepare(context) == null
        logger.info("Request 'Always on VPN' from MC Agent ($reason) result:$agentAck VPN consent granted:$consentGranted")
        return consentGranted
    }

    /**
     * The agent's answer to an AIDL call; a RemoteException is logged with [failure] and counts as no.
     */
    private inline fun callAgent(failure: String, call: () -> Boolean): Boolean = try {
        // Only RemoteException is turned into false. Any other exception from the call reaches the
        // caller.
        call()
    } catch (e: RemoteException) {
        logger.error(failure, e)
        false
    }

    /**
     * Allows at most three revoke recoveries within a five-minute sliding window.
     */
    private fun tryConsumeRevokeRecovery(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Entries older than the window drop off the front; the test is strict, so an entry
        // exactly 300000 ms old still counts. Example: recoveries at 0, 60 and 120 s refuse one at
        // 200 s. At 301 s the 0 s entry is dropped and a new recovery is allowed.
        while (revokeRecoveryTimes.isNotEmpty() && now - revokeRecoveryTimes.first() > REVOKE_RECOVERY_WINDOW_MS) {
            revokeRecoveryTimes.removeFirst()
        }
        if (revokeRecoveryTimes.size >= REVOKE_RECOVERY_MAX) return false
        revokeRecoveryTimes.addLast(now)
        return true
    }

    /**
     * Called when the system takes VPN consent away. While the tunnel is still wanted, asks MC for
     * 'Always on VPN' again (spaced out, see [tryConsumeRevokeRecovery]); if granted, waits a moment
     * and re-applies the persisted tunnel state, otherwise asks the user to grant VPN permission.
     */
    override fun vpnRevoked() {
        logger.warn("vpnRevoked: the system took VPN consent away")
        managerScope.launch {
            val recovered = tunnelMutex.withLock {
                // Consent is gone, so the flag is cleared first, even when no recovery follows.
                isAlwaysOnVpn = false

                if (!tunnelWanted || currentTunnel == null) {
                    logger.info("vpnRevoked: the tunnel is not meant to be up, nothing to recover")
                    // withLock is inline, so return@launch ends the coroutine and releases the
                    // lock.
                    return@launch
                }

                // Recover at most three times within a five minutes window, to space out our attempts
                if (!tryConsumeRevokeRecovery()) {
                    logger.error("vpnRevoked: revoked 3 times within 300000ms, not asking MC Agent again")
                    false
                } else {
                    val recovered = requestAlwaysOnVpnFromAgent("onRevoke")
                    isAlwaysOnVpn = recovered
                    recovered
                }
            }

            // The notification and the wait below run with tunnelMutex released, so other requests
            // can proceed in the meantime.
            if (!recovered) {
                logger.warn("vpnRevoked: 'Always on VPN' was not restored. Ask user to provide permission.")
                showVpnPermissionRequestNotification()
                return@launch
            }

            delay(REVOKE_RECOVERY_RECONCILE_DELAY)

            logger.info("reconcileTunnelState(vpnRevoked)")
            tunnelMutex.withLock {
                // A tunnel bring-up may have started while we were waiting
                if (tunnelUpJob?.isActive == true) {
                    logger.info("vpnRevoked: tunnel bring-up already in progress, skip reconcile")
                    return@withLock
                }
                applyPersistedTunnelState("vpnRevoked")
            }
        }
    }

    /**
     * Stops any tunnel bring-up, takes the current tunnel down (if up), switches 'Always on VPN' off
     * at the agent, deletes every stored config and clears [tunnelsFlow].
     */
    override fun wipe() {
        managerScope.launch {
            tunnelMutex.withLock {
                // Cancelled and awaited under the lock, as in delete, so no bring-up survives the
                // wipe.
                tunnelUpJob?.cancelAndJoin()
                tunnelUpJob = null
                tunnelWanted = false
                backend.setRestartPending(false)
                stopFailover()

                currentTunnel?.let {
                    // This DOWN uses the default revokeAlwaysOnVPN = true, so it may already
                    // switch 'Always on VPN' off. The agent is asked again below either way, and
                    // that second answer does not change isAlwaysOnVpn.
                    if (it.state.value == Tunnel.State.UP) {
                        setTunnelState(it, Tunnel.State.DOWN)
                    }
                    callback.value?.let { agent ->
                        callAgent("Switch off 'Always on VPN' from MC Agent failed") { agent.disableAlwaysOnVpn() }
                    }
                }
                // The tunnel map, current tunnel and listener are cleared only after
                // configStore.clean succeeds. An IOException leaves them as they were.
                try {
                    configStore.clean()
                    setCurrentTunnel(null)
                    tunnels.clear()
                    tunnelsFlow.emit(tunnels)
                    configureNetworkListener(null)
                } catch (e: IOException) {
                    logger.error("Error while cleaning config store", e)
                }
            }
        }
    }

    override fun requestShuffling() {
        logger.logMutex(tunnelMutex)
        // Not under the lock. The next bring-up's shufflePeers will run in full.
        isShuffled = false
    }

    private fun sendInstallStatus(status: FeatureConfigurationStatus) {
        logger.info("sendInstallStatus status:$status callback:$callback callback.value:${callback.value}")

        // A status is sent only while an agent is bound.
        callback.value?.let { installStatusSender.sendStatus(status) } ?: run {
            logger.info("CommClient became connected without explicit MC Agent call. Don't send any status")
        }
    }

    override fun getTunnelStatistics(tunnel: Tunnel): Statistics {
        // Throws IllegalArgumentException for any Tunnel that is not a TunnelImpl.
        require(tunnel is TunnelImpl) { "tunnel should be ObservableTunnel." }
        return backend.getStatistics(tunnel)
    }

    private suspend fun shufflePeers(tunnel: Tunnel) {
        logger.info("shufflePeers")
        require(tunnel is TunnelImpl) { "tunnel should be ObservableTunnel." }

        if (isShuffled) return
        // Takes only the first config value from tunnel.config and hands it to
        // TunnelManagerImplShufflePeersCollector.
        tunnel.config.take(1).collect(TunnelManagerImplShufflePeersCollector<Unit>(this, tunnel))
    }

    private suspend fun resolveEndpoints(config: ConfigImpl) {
        logger.info("resolveEndpoints")

        // Example: a host that never resolves costs nine one-second waits and is marked
        // FAILED_FQDN on the tenth pass.
        for (attempt in 0 until DNS_RESOLUTION_RETRIES) {
            var retry = false
            for (peer in config.peersList) {
                // Checked before each peer so a replaced bring-up stops quietly. The caller checks
                // isActive again before saving.
                if (!coroutineContext.isActive) return
                // Peers without an endpoint are ignored and keep their status.
                val endpoint = peer.endpoint ?: continue

                val resolved = endpoint.resolved
                if (resolved == null) {
                    // On the last pass, unresolved peers are marked FAILED_FQDN and the pass goes
                    // on, so one bad host does not hold up the rest.
                    if (attempt >= DNS_RESOLUTION_RETRIES - 1) {
                        logger.warn("DNS host \"${endpoint.host}\" failed to resolve; Max retry attemps reached. Mark peer as FAILED")
                        peer.peerStatus.value = PeerStatus.FAILED_FQDN
                        continue
                    }
                    logger.warn("DNS host \"${endpoint.host}\" failed to resolve; trying again")
                    delay(1000)
                    retry = true
                    // On earlier passes, the first unresolved peer restarts the whole pass from
                    // the first peer after one second, so peers that already resolved are checked
                    // again.
                    break
                }
                logger.info("DNS host:${endpoint.host} resolved:${resolved}")
                // Resolved peers start as INACTIVE; markActive later promotes queue heads.
                peer.peerStatus.value = PeerStatus.INACTIVE
            }
            // A pass with no retry ends resolution. After the tenth pass the loop ends anyway.
            if (!retry) return
        }
    }

    private fun markActive() {
        logger.info("failover: markActive failoverQueues.size: ${failoverQueues.size}")
        for (queue: Queue<PeerImpl> in failoverQueues.values) {
            // Empty queues are skipped. Polling and offering again re-inserts the head so the
            // queue places it by its current fields; a FAILED_FQDN head keeps its status.
            val peer = queue.poll() ?: continue
            val oldState = peer.peerStatus.value
            if (peer.peerStatus.value != PeerStatus.FAILED_FQDN) {
                peer.peerStatus.value = PeerStatus.ACTIVE
            }
            logger.info("markActive ${peer.loggable} from ${oldState} to ${peer.peerStatus.value}")
            queue.offer(peer)
        }
    }

    override fun reconcileTunnelState(trigger: String) {
        logger.info("reconcileTunnelState($trigger)")
        // Runs in the background: it can block behind an in-flight tunnel bring-up (the shared tunnelMutex)
        managerScope.launch {
            tunnelMutex.withLock { applyPersistedTunnelState(trigger) }
        }
    }

    override fun alwaysOnVpnTriggered() {
        logger.info("alwaysOnVpnTriggered")
        managerScope.launch {
            tunnelMutex.withLock {
                // Set before tryLoadTunnels, so a store that is not readable yet is retried every
                // 500 ms instead of being treated as empty.
                isAlwaysOnVpn = true
                tryLoadTunnels()

                logger.info("alwaysOnVpnTriggered lastUsedTunnel:$currentTunnel")
                applyPersistedTunnelState("alwaysOnVpnTriggered")
            }
        }
    }

    internal fun sendSSIDEventReport(event: VpnSsidEvent) {
        // Queued as an EVENT_LOG message carrying the device id and the event's key-value text.
        commMessageSenderQueue.send(
            CommNotifyMsg(McUtils.getDeviceId(context), event.toKeyValueString(), NotifyType.EVENT_LOG)
        )
    }

    private fun startFailover(tunnel: TunnelImpl, config: ConfigImpl) {
        failoverJob?.cancel()
        // Called after the previous loop is cancelled and before the new one starts.
        config.cleanFailover()
        var failoverExceptionCount = 0
        failoverJob = managerScope.launch {
            logger.info("failover: starting ...")
            // The first pass only records baseline tx/rx under each peer's primary publicKey. No
            // peer is judged before the first 15-second wait.
            val stats: Statistics = getTunnelStatistics(tunnel)
            for (peer: PeerImpl in config.peersList) {
                peer.txBytes = stats.peerTx(peer.publicKey)
                peer.rxBytes = stats.peerRx(peer.publicKey)
            }
            if (!isActive || failoverExceptionCount >= MAX_EXCEPTION_IN_A_ROW_COUNT) return@launch

            logger.info("failover: sleeping for 15 secs")
            delay(FAILOVER_CHECK_INTERVAL)

            // Example: a peer whose tx grows while rx stays flat gets fails 1 on one check and 2
            // on the next, which triggers doFailover.
            do {
                logger.info("failover: resuming after sleep...")
                val stats: Statistics = getTunnelStatistics(tunnel)
                try {
                    logger.info("failover: checking for unresponsive peers")
                    updatePeersFailover(config, stats)
                    // Any peer at two or more fails leads to doFailover. Whether anything switches
                    // depends on the queue heads in tryChangePeers.
                    val anyUnresponsive = config.peersList.any { it.fails >= MAX_FAILS_BEFORE_FAIL_OVER }
                    if (anyUnresponsive) {
                        logger.info("failover: unresponsive peers found...")
                        doFailover(tunnel, config)
                    } else
                        logger.info("failover: no unresponsive peers found...")

                    failoverExceptionCount = 0
                } catch (e: Exception) {
                    failoverExceptionCount++
                    logger.error("failover: encountered exception, exception count is $failoverExceptionCount", e)
                }

                // Ten failing checks in a row end the loop; one good check resets the count.
                if (!isActive || failoverExceptionCount >= MAX_EXCEPTION_IN_A_ROW_COUNT) return@launch

                logger.info("failover: sleeping for 15 secs")
                delay(FAILOVER_CHECK_INTERVAL)
            } while (true)
        }
    }

    private fun stopFailover() {
        logger.info("failover: stopFailover")
        // Cancels without waiting. The loop stops at its next delay or isActive check.
        failoverJob?.cancel()
    }

    private fun doFailover(tunnel: TunnelImpl, config: ConfigImpl) {
        if (tryChangePeers()) {
            logger.info("failover: restarting interface")
            // The restart runs as its own coroutine on managerScope, not inside failoverJob. That
            // way the stopFailover triggered by the restart does not cancel it, and the loop is
            // not blocked waiting for tunnelMutex.
            managerScope.launch {
                tunnelMutex.withLock {
                    saveConfig(tunnel, config)
                    restartTunnel(tunnel)
                }
            }
        }
    }

    private fun logFailoverQueue(id: String = "") {
        for ((key: Set<InetNetwork>, value: PriorityQueue<PeerImpl>) in failoverQueues.entries) {
            logger.debug("failover: $id priority queue for network set:$key")
            // Iterating a PriorityQueue gives no order, so a copy is polled to log entries in
            // priority order without disturbing the real queue. 10 is only the initial capacity.
            val tempQueue: Queue<PeerImpl> = PriorityQueue(10, failoverComparator)
            tempQueue.addAll(value)
            while (tempQueue.isNotEmpty()) {
                val entry: PeerImpl = tempQueue.poll()
                logger.debug("failover: $id entry:${entry.loggable}-${entry.peerStatus.value} fails:${entry.fails}")
            }
        }
    }

    private fun tryChangePeers(): Boolean {
        logFailoverQueue("tryChangePeers")

        var changed = false
        val touched: MutableSet<PeerImpl> = LinkedHashSet()
        // Only each queue's head is examined, and the first queue where a change happens ends the
        // method. Other queues wait for the next check.
        for (queue: Queue<PeerImpl> in failoverQueues.values) {
            val entry: PeerImpl = queue.peek()
            logger.debug("failover: tryChangePeers head:${entry.loggable}-${entry.peerStatus.value} fails:${entry.fails}")
            if (entry.peerStatus.value != PeerStatus.FAILED_FQDN && entry.fails >= MAX_FAILS_BEFORE_FAIL_OVER) {
                logger.debug("failover: tryChangePeers publicKeyType:${entry.publicKeyType} publicKey:${entry.publicKey} futurePublicKey:${entry.futurePublicKey}")
                // A peer with a future key first switches from PRIMARY to FUTURE: fails reset,
                // re-sorted, and true returned without marking it failed. If it is already on
                // FUTURE, it goes back to PRIMARY and is demoted below.
                if (entry.futurePublicKey != null) {
                    if (entry.publicKeyType == PeerPublicKeyType.PRIMARY) {
                        entry.publicKeyType = PeerPublicKeyType.FUTURE
                        entry.fails = 0
                        queue.poll()
                        // Re-offered because the comparator's last key depends on publicKeyType.
                        queue.offer(entry)
                        changed = true
                        logger.debug("failover: tryChangePeers switch to FUTURE key")
                        return changed
                    }
                    logger.debug("failover: tryChangePeers switch to PRIMARY key")
                    entry.publicKeyType = PeerPublicKeyType.PRIMARY
                }

                // Pushes the peer behind the others. Example: in a queue of three with indexes 0,
                // 1, 2, the head's index becomes 3, so the order is 1, 2, 3.
                entry.shuffleIndex += queue.size
                entry.peerStatus.value = PeerStatus.FAILED
                entry.fails = 0
                queue.poll()
                queue.offer(entry)
                touched.add(entry)
                if (!queue.isNotEmpty()) continue

                // The demoted peer is now FAILED, not FAILED_FQDN, so this loop always finds a
                // match. The new head is marked ACTIVE and true is returned after any demotion.
                for (peer in queue) {
                    if (peer.peerStatus.value != PeerStatus.FAILED_FQDN) {
                        changed = true
                        val next: PeerImpl? = queue.peek()
                        logger.info("failover: tryChangePeers next peer $next")
                        next?.peerStatus?.value = PeerStatus.ACTIVE
                        return changed
                    }
                }

                continue
            }
        }
        // Reached only when no queue head qualified, so changed is false here.
        logger.info("failover: tryChangePeers changed:$changed")
        return changed
    }

    private fun updatePeersFailover(config: ConfigImpl, stats: Statistics) {
        logger.info("failover: update entries...")
        val now = System.currentTimeMillis()
        for (peer: PeerImpl in config.peersList) {
            // Peers whose counters changed less than 15 seconds ago are left for a later check.
            if (now - peer.lastChangeTime < FAILOVER_CHECK_INTERVAL) continue

            updatePeerFailover(peer, stats, now)
            val queue: Queue<PeerImpl>? = failoverPeerToQueue[peer]
            if (queue == null) continue

            // PriorityQueue does not re-sort when an element's fields change, so the peer is
            // removed and offered again to take its new place.
            queue.remove(peer)
            queue.offer(peer)
        }
    }

    private fun updatePeerFailover(peer: PeerImpl, stats: Statistics, now: Long) {
        logger.info("failover: update entry for ${peer.loggable}")
        // Statistics are read under the key in use: futurePublicKey while on FUTURE, publicKey
        // otherwise.
        val key: Key? = if (peer.publicKeyType == PeerPublicKeyType.PRIMARY) peer.publicKey else peer.futurePublicKey
        val rx: Long = stats.peerRx(key)
        val tx: Long = stats.peerTx(key)
        logger.info("failover: update ${peer.loggable} rx:$rx tx:$tx")

        // Received bytes moved, so the peer answered and fails resets. A peer answering on its
        // FUTURE key adopts it as publicKey, drops futurePublicKey and is saved through
        // saveCurrentConfig.
        if (rx != peer.rxBytes) {
            peer.fails = 0
            if (peer.publicKeyType == PeerPublicKeyType.FUTURE) {
                peer.publicKey = peer.futurePublicKey
                peer.futurePublicKey = null
                peer.publicKeyType = PeerPublicKeyType.PRIMARY
                saveCurrentConfig()
            }
            peer.rxBytes = rx
            peer.txBytes = tx
            peer.lastChangeTime = now
            logger.info("failover: updated ${peer.loggable} entry successfully... no fails encountered")
            when (peer.peerStatus.value) {
                PeerStatus.INACTIVE, PeerStatus.FAILED -> {
                    logger.info("failover: switch ${peer.loggable} status from ${peer.peerStatus.value} to ${PeerStatus.ACTIVE}")
                    peer.peerStatus.value = PeerStatus.ACTIVE
                }

                PeerStatus.ACTIVE -> logger.info("failover: ${peer.loggable} status is already ${PeerStatus.ACTIVE}")

                PeerStatus.FAILED_FQDN -> {}
            }
        } else if (tx != peer.txBytes) {
            // Sent but received nothing since the last check, which counts as a fail. Example: rx
            // 1000 to 1000 and tx 500 to 620 gives fails 1, and the rx baseline stays 1000.
            peer.fails++
            peer.txBytes = tx
            peer.lastChangeTime = now
            logger.info("failover: updated ${peer.loggable} successfully, fail detected, current fail count ${peer.fails}")
        } else {
            // With no traffic either way, an ACTIVE peer becomes INACTIVE only after five minutes
            // without change; fails is untouched.
            if (now - peer.lastChangeTime > UPDATE_PEER_STATE_TO_INACTIVE_INTERVAL && peer.peerStatus.value == PeerStatus.ACTIVE) {
                peer.peerStatus.value = PeerStatus.INACTIVE
                logger.info("failover: marked ${peer.loggable} as inactive")
            }
            logger.info("failover: no changes detected for ${peer.loggable} tx : $tx rx : $rx")
        }
    }

    // for comparing peers with shuffle index
    private val unshuffledLastComparator: Comparator<PeerImpl> = compareBy { peer: PeerImpl -> if (peer.shuffleIndex == -1L) 1 else 0 }
    private val byShuffleIndexComparator: Comparator<PeerImpl> = unshuffledLastComparator.thenBy { peer: PeerImpl -> peer.shuffleIndex }
    /**
     * Unshuffled peers (-1) sort last, then lower shuffleIndex first, then no future key before
     * PRIMARY-with-future before FUTURE. Example: indexes 2, -1, 0 sort as 0, 2, -1.
     */
    internal val failoverComparator: Comparator<PeerImpl> =
        byShuffleIndexComparator.thenBy { peer: PeerImpl -> if (peer.futurePublicKey == null) 0 else if (peer.publicKeyType == PeerPublicKeyType.PRIMARY) 1 else 2 }
}
