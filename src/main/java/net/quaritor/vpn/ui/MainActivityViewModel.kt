/*
 * Drives the VPN screen from the tunnel manager by following only the first tunnel in its map and
 * turning that tunnel's DOWN and UP states into NotConfigured or a peer list on uiState. While a
 * tunnel is up, its config flow is collected. Each new config cancels the previous per-peer status
 * collectors and starts fresh ones, and these re-emit their peer on updatePeerFlow. Callers move
 * between list and detail with onPeerSelected and navigateToList. getTxAndRxForPeer reads
 * statistics through currentTunnel, so it yields nothing until fetchData has collected a tunnel.
 */
package net.quaritor.vpn.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Peer
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.NetworkInterface
import java.text.DecimalFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import mu.KLogging
import net.quaritor.vpn.R
import net.quaritor.vpn.logging.CrashReporter
import net.quaritor.vpn.model.ConfigurationVerifier
import net.quaritor.vpn.model.TunnelManager
import net.quaritor.vpn.util.DispatcherProvider

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class MainActivityViewModel @Inject constructor(
    private val tunnelManager: TunnelManager,
    private val dispatcherProvider: DispatcherProvider,
    private val crashReporter: CrashReporter
) : ViewModel() {

    companion object : KLogging()

    private var currentIpAddress: String? = null

    private var currentPeer: Peer? = null
    /**
     * Set on every tunnel emission in fetchData; getTxAndRxForPeer reads it on each poll.
     */
    private var currentTunnel: Tunnel? = null

    private val _uiState = MutableStateFlow<SotiVpnUiState>(SotiVpnUiState.NotConfigured)
    val uiState: StateFlow<SotiVpnUiState> = _uiState

    /**
     * Replaced as a whole by each valid config, and re-sent by navigateToList.
     */
    private var peerDataList: List<Peer> = mutableListOf()

    private var peerListJob: Job? = null
    /**
     * Holds one collector per peer of the current config; all of them are cancelled before the
     * next config's collectors start.
     */
    private val peerStatusJobs = mutableListOf<Job>()

    /**
     * With no replay, a peer update reaches only collectors that are subscribed at that moment.
     */
    private val _updatePeerFlow = MutableSharedFlow<Peer>(replay = 0)
    val updatePeerFlow = _updatePeerFlow.asSharedFlow()


    init {
        fetchData()
    }

    fun sendLogs() {
        // Adding a SupervisorJob makes it the upload's parent instead of viewModelScope's job, so
        // a failing upload does not cancel the scope.
        viewModelScope.launch(dispatcherProvider.io() + SupervisorJob()) {
            crashReporter.uploadLogs()
        }
    }

    fun onPeerSelected(peer: Peer) {

        viewModelScope.launch(dispatcherProvider.default()) {
            currentPeer = peer
            _uiState.emit(SotiVpnUiState.PeerDetail(peer))
        }
    }

    fun navigateToList() {

        viewModelScope.launch(dispatcherProvider.default()) {
            _uiState.emit(SotiVpnUiState.PeerList(peerDataList))
        }
    }

    /**
     * Polls once a second and emits (received, sent) as formatted strings only when either counter
     * differs from the last emitted value. Because both previous values start at 0, an idle peer
     * with zero traffic emits nothing.
     */
    fun getTxAndRxForPeer(peer: Peer) = flow {
        var peerTxPrev = 0L
        var peerRxPrev = 0L

        while (true) {
            // Exits between polls once the collector is cancelled; delay below also reacts to
            // cancellation.
            if (!currentCoroutineContext().isActive) return@flow

            peer.publicKey?.let { it ->
                val stats = currentTunnel?.let { tunnelManager.getTunnelStatistics(it) }

                val peerTx = stats?.peerTx(it) ?: 0L
                val peerRx = stats?.peerRx(it) ?: 0L

                if ((peerTx != peerTxPrev) || (peerRx != peerRxPrev)) {

                    val rxTx = formatBytes(peerRx)
                    val txRx = formatBytes(peerTx)

                    emit(
                        Pair(
                            rxTx,
                            txRx
                        )
                    )

                    peerTxPrev = peerTx
                    peerRxPrev = peerRx
                }
            }

            // One second breather, also while the peer has no key
            delay(1_000)
        }
    }.flowOn(dispatcherProvider.default())

    fun clearCurrentPeer() {
        currentPeer = null
    }

    /**
     * Converts epoch milliseconds in the system zone into a date such as "2024-03-05" and a
     * 12-hour time with an AM/PM marker. Neither element of the pair is null.
     */
    fun getLastTouchedDateTime(timestamp: Long): Pair<String?, String?> {
        val dateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(timestamp),
            ZoneId.systemDefault()
        )

        val localDate = dateTime.toLocalDate()
        val localTime = dateTime.toLocalTime()

        val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val timeFormatter = DateTimeFormatter.ofPattern("hh:mm a")

        return Pair(localDate.format(dateFormatter), localTime.format(timeFormatter))
    }

    /**
     * Reports the elapsed time since startTime in the largest unit whose whole count is positive.
     * For example, 90 minutes gives hours = 1, so the hours plural is used.
     */
    fun getLastActiveTime(context: Context, startTime: Long): CharSequence {

        val endTime = System.currentTimeMillis()

        val start = Instant.ofEpochMilli(startTime)
        val end = Instant.ofEpochMilli(endTime)

        val duration = Duration.between(start, end)

        val milliseconds = duration.toMillis()
        val seconds = duration.seconds

        val minutes = duration.toMinutes()
        val hours = duration.toHours()
        val days = duration.toDays()

        return when {
            days > 0 -> context.resources.getQuantityString(R.plurals.active_time_days, days.toInt(), days.toInt())
            hours > 0 -> context.resources.getQuantityString(R.plurals.active_time_hours, hours.toInt(), hours.toInt())
            minutes > 0 -> context.resources.getQuantityString(R.plurals.active_time_minutes, minutes.toInt(), minutes.toInt())
            seconds > 0 -> context.resources.getQuantityString(R.plurals.active_time_seconds, seconds.toInt(), seconds.toInt())
            // Reached when less than one second has passed, for example 450 ms.
            milliseconds != 0L -> context.resources.getQuantityString(R.plurals.active_time_milliseconds, milliseconds.toInt(), milliseconds.toInt())
            else -> context.getString(R.string.zero)
        }
    }

    /**
     * Returns the first non-loopback address whose text has no colon, which excludes IPv6 forms.
     * Returns an empty string when nothing matches or when enumeration throws.
     */
    fun getLocalIpAddress(): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                val addrs = Collections.list(networkInterface.inetAddresses)
                for (address in addrs) {
                    if (!address.isLoopbackAddress) {
                        val sAddr = address.hostAddress
                        val isIPv4 = sAddr != null && sAddr.indexOf(':') < 0

                        if (isIPv4)
                            return sAddr
                    }
                }
            }
        } catch (e: Exception) {
            logger.error { "getLocalIpAddress: ${e.message}" }
        }
        return ""
    }

    fun getSanitisedCurrentIpAddress(): String? {

        currentIpAddress?.let {
            if (it.contains("/"))
                return currentIpAddress?.split("/")?.let {
                    it[0]
                }
        }

        return currentIpAddress
    }

    private fun setUiStateToPeerList(tnl: Tunnel) {
        // Cancels the previous collector so that a repeated UP emission leaves only one collector
        // following the config.
        peerListJob?.cancel()
        peerListJob = viewModelScope.launch {
            tnl.config.collect { config ->

                peerStatusJobs.forEach { it.cancel() }
                peerStatusJobs.clear()

                // An invalid config switches to the error state and leaves the previous address
                // and peer list in place.
                if(!ConfigurationVerifier.isConfigValid(config)) {
                    setUiStateToError()
                    return@collect
                }

                // With no addresses, this field becomes an empty string rather than null.
                currentIpAddress = (config.`interface`.addresses.firstOrNull() ?: "").toString()
                peerDataList = config.peers.value

                // collect each peer's status flow in its own coroutine
                config.peers.value.forEach { peer ->
                    collectStatusChange(peer)
                }

                logger.debug("fetchData: data fetch is complete.. changing state to list in ui")
                _uiState.emit(SotiVpnUiState.PeerList(peerDataList))
            }
        }
    }

    private fun collectStatusChange(peer: Peer) {
        // Each job is kept here so that the next config can cancel it.
        peerStatusJobs += viewModelScope.launch {
            peer.peerStatus.collect {
                _updatePeerFlow.emit(peer)
            }
        }
    }

    /**
     * Produces "value|unit" with a pipe separator. For example, 1536 has its highest bit at
     * position 10, so exp = 1, and 1536 / 1024 gives "1.5|KB".
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes < 1024)
            return "$bytes|B"

        // exp is the index of the highest set bit divided by 10, which picks the power-of-1024
        // unit.
        val exp = (63 - java.lang.Long.numberOfLeadingZeros(bytes)) / 10

        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB")
        val df = DecimalFormat("#,##0.#")
        val formatted = df.format(bytes.toDouble() / (1L shl (exp * 10)))

        return "$formatted|${units[exp]}"
    }

    /**
     * Launches a coroutine so callers that are not suspending can request the state change.
     */
    private fun setUiStateToError() {
        viewModelScope.launch {
            _uiState.emit(SotiVpnUiState.ConfigurationFailed)
        }
    }

    private fun setUiStateToNotConfigured() {
        viewModelScope.launch {
            _uiState.emit(SotiVpnUiState.NotConfigured)
        }
    }

    private fun fetchData() {

        logger.info("fetchData")

        // follow changes to the tunnels map
        viewModelScope.launch {
            // flatMapLatest drops the previous tunnel's state flow whenever the tunnel map
            // changes.
            tunnelManager.tunnelsFlow
                .flatMapLatest { tunnels ->
                    logger.debug { "flatMapLatest collect { tunnel -> $tunnels" }
                    // only the first tunnel is followed
                    val tunnel = tunnels.values.firstOrNull()
                    tunnel?.run {
                        // Maps each state change to the tunnel itself; the collector then reads
                        // tunnel.state.value.
                        state.map { this } // Flow<Tunnel>
                    } ?: run {
                        // no tunnel: show NotConfigured
                        setUiStateToNotConfigured()
                        // With no tunnel, the flow emits nothing until the map changes again.
                        emptyFlow()
                    }
                }
                .catch { e ->
                    logger.error { "Error encountered while fetching data $e" }
                    // Handle the exception thrown by the flow.
                    setUiStateToError()
                }
                .collect { tunnel ->
                    logger.debug { "collect { tunnel -> $tunnel ${tunnel.state.value}" }
                    currentTunnel = tunnel
                    // Only UP starts peer collection. DOWN_RESTART keeps whatever screen is
                    // currently shown.
                    when (tunnel.state.value) {
                        Tunnel.State.DOWN -> setUiStateToNotConfigured()
                        Tunnel.State.DOWN_RESTART -> { /* Let the ui remain as is */ }
                        Tunnel.State.UP -> setUiStateToPeerList(tunnel)
                    }
                }
        }
    }

    /**
     * PeerList and PeerDetail are plain classes that compare by identity, so StateFlow treats
     * every new instance as a change. The data objects are deduplicated when they are emitted
     * again.
     */
    sealed class SotiVpnUiState {
        data object NotConfigured : SotiVpnUiState()
        data object ConfigurationFailed : SotiVpnUiState()
        class PeerList(val peerList: List<Peer>) : SotiVpnUiState()
        class PeerDetail(val currentPeer: Peer) : SotiVpnUiState()
    }

}
