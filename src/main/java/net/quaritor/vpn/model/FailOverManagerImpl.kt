/*
 * Watches WireGuard peer traffic counters on a timer and, when a peer keeps sending without
 * receiving, moves to another peer with the same allowed IPs and asks the caller to restart the
 * interface. start cancels any earlier loop under the mutex, clears cached state, groups the
 * config's peers into priority queues keyed by allowed-IP set, then launches a loop that every 15
 * seconds runs updateRecords, getUnresponsivePeers and, if needed, trySwitchPeersWhenFailover.
 * Per-peer byte counters and fail counts live in peerEntryMap, keyed by peer identifier. Both maps
 * are shared by the loop, start and stop, and start and stop clear them only while holding the
 * mutex.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Statistics
import com.wireguard.config.Config
import com.wireguard.config.FailoverEntry
import com.wireguard.config.InetNetwork
import com.wireguard.config.Peer
import com.wireguard.config.PeerStatus
import com.wireguard.crypto.Key
import java.util.Optional
import java.util.PriorityQueue
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import mu.KLogging
import net.quaritor.vpn.util.DispatcherProvider

@Suppress("TooGenericExceptionCaught")
class FailOverManagerImpl @Inject constructor(
    private val dispatcherProvider: DispatcherProvider
) : FailOverManager {

    /**
     * The running check loop; start replaces it, and stop compares it by identity to tell whether
     * a newer start has happened.
     */
    private var failoverJob: Job? = null
    private val peerEntryMap = hashMapOf<String, FailoverEntry>()
    private val mutex = Mutex()
    /**
     * Peers with an identical allowed-IP set share one queue, and the head of each queue is the
     * peer treated as preferred for that set.
     */
    private val ipsToPeersMap = hashMapOf<Set<InetNetwork>, PriorityQueue<Peer>>()
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.default())
    /**
     * Consecutive failed checks; reset to zero by start and by every check that completes without
     * throwing.
     */
    internal var exceptionsInARowCount = 0

    override suspend fun start(tunnel: ObservableTunnel, config: Config, onFailover: suspend () -> Unit) {
        mutex.withLock {
            // Waiting for the old loop to finish before clearing keeps it from reading the maps
            // while they are reset.
            failoverJob?.cancelAndJoin()
            clearCachedData()
            exceptionsInARowCount = 0

            val peers = config.peers
            setPeersPriority(peers)
            failoverJob = coroutineScope.launch {
                logger.info { "starting failover..." }
                while (isActive) {
                    // Checked before the sleep, so after the tenth exception in a row the loop
                    // ends at once and stays ended until start is called again.
                    if (exceptionsInARowCount >= MAX_EXCEPTION_IN_A_ROW_COUNT) break
                    logger.info { "sleeping for 15 secs" }
                    delay(FAILOVER_CHECK_INTERVAL)
                    logger.info("resuming after sleep...")
                    try {
                        logger.info("checking for unresponsive peers")
                        checkForUnresponsivePeer(config, tunnel.statistics, onFailover)
                        exceptionsInARowCount = 0
                    } catch (e: Exception) {
                        exceptionsInARowCount++
                        logger.error("Failover encountered exception, exception count is $exceptionsInARowCount", e)
                    }
                }
            }
        }
    }

    private fun clearCachedData() {
        ipsToPeersMap.clear()
        peerEntryMap.clear()
    }

    /**
     * Not a suspend function, so it cancels at once and defers the join and clearing to a
     * coroutine that takes the mutex. The identity check skips clearing when a later start has
     * already installed a new job and rebuilt the maps.
     */
    override fun stop() {
        val job = failoverJob
        job?.cancel()
        coroutineScope.launch {
            mutex.withLock {
                job?.join()
                if (failoverJob === job) clearCachedData()
            }
        }
    }

    /**
     * onFailover runs in its own coroutine so the restart does not block the check loop. Because
     * the scope uses a SupervisorJob, a failure there does not cancel the loop.
     */
    private fun performFailover(onFailover: suspend () -> Unit) {
        if (trySwitchPeersWhenFailover()) {
            logger.info("Current config suggests failover... restarting interface")
            coroutineScope.launch(dispatcherProvider.default()) {
                onFailover()
            }
        }
    }

    /**
     * Examines only the head of each queue. A head with at least three fails is polled, its
     * randomIndex is raised by the remaining queue size, it is marked FAILED with fails reset to
     * 0, and it is re-offered. Example: with three peers, a head with randomIndex 0 gets 2.
     * Returns true if any queue had another peer to promote.
     */
    private fun trySwitchPeersWhenFailover(): Boolean {
        var shouldFailover = false
        ipsToPeersMap.values.forEach { peers ->
            var polledPeer = peers.peek()
            // Every queue holds at least one peer, because setPeersPriority creates a queue only
            // when it offers a peer to it.
            var entry = peerEntryMap[polledPeer.identifier]
            var fails = entry?.fails ?: 0
            logger.info { "markEligiblePeerAsActive: peer $polledPeer fails = $fails" }
            if (fails >= MAX_FAILS_BEFORE_FAIL_OVER) {
                polledPeer = peers.poll()
                logger.info { "polled peer $polledPeer" }
                polledPeer.randomIndex += peers.size
                polledPeer.peerStatus = PeerStatus.FAILED
                entry?.fails = 0
                peers.offer(polledPeer)
                // A lone peer is still marked FAILED and re-queued, but it does not trigger a
                // failover.
                if (peers.size > 1) { // only fail over when there is another peer to switch to
                    polledPeer = peers.peek()
                    logger.info { "next peer $polledPeer" }
                    polledPeer?.peerStatus = PeerStatus.ACTIVE
                    shouldFailover = true
                }
            }
        }
        logger.info { "shouldFailover = $shouldFailover" }
        return shouldFailover
    }

    /**
     * Orders peers by peerStatus, then failCount, then randomIndex. Two FAILED peers are then
     * ordered by status-change timestamp, earliest first. A peer is placed by the comparator when
     * it is offered, so later in-place field changes move it only after it is polled and
     * re-offered.
     */
    private fun setPeersPriority(peers: List<Peer>) {
        peers.forEach { peer ->
            val allowedIps = peer.allowedIps
            var peersPriorityQueue = ipsToPeersMap[allowedIps]
            if (peersPriorityQueue == null) {
                peersPriorityQueue = PriorityQueue<Peer>(
                    10,
                    compareBy<Peer> { it.peerStatus }
                        .thenBy { it.failCount }
                        .thenBy { it.randomIndex }
                        .thenComparator { peer1, peer2 ->
                            if (peer1.peerStatus == PeerStatus.FAILED && peer2.peerStatus == PeerStatus.FAILED)
                                peer1.peerStatusChangeTimestamp.compareTo(
                                    peer2.peerStatusChangeTimestamp
                                )
                            else
                                0
                        }
                )
                ipsToPeersMap[allowedIps] = peersPriorityQueue
            }
            peersPriorityQueue.offer(peer)
        }
    }

    /**
     * Returns null when the key is absent or there are no statistics; callers treat null as 0
     * bytes.
     */
    private fun getTx(optional: Optional<Key>?, statistics: Statistics?): Long? {
        return if (optional != null && optional.isPresent && statistics != null)
            statistics.peerTx(optional.get())
        else
            null
    }

    private fun getRx(optional: Optional<Key>?, statistics: Statistics?): Long? {
        return if (optional != null && optional.isPresent && statistics != null)
            statistics.peerRx(optional.get())
        else
            null
    }

    /**
     * Records are updated before unresponsive peers are selected, because the fail counts are
     * changed only in updateRecords.
     */
    internal fun checkForUnresponsivePeer(config: Config, stats: Statistics, onFailover: suspend () -> Unit) {
        logger.info { "tracking peers for failure.." }
        updateRecords(config, stats)
        val unresponsivePeers = getUnresponsivePeers(config)
        if (unresponsivePeers.isNotEmpty()) {
            logger.info { "${unresponsivePeers.size} unresponsive peers found... unresponsive peers : $unresponsivePeers" }
            performFailover(onFailover)
        } else {
            logger.info { "no unresponsive peers found..." }
        }
    }

    private fun getUnresponsivePeers(config: Config): List<Peer> {
        // Any peer may match here, but trySwitchPeersWhenFailover acts only on queue heads, so a
        // match on another peer can end with no failover.
        val filteredMap = peerEntryMap.filter { it.value.fails >= MAX_FAILS_BEFORE_FAIL_OVER }
        return config.peers.filter { filteredMap.containsKey(it.identifier) }
    }

    /**
     * Received bytes changing means the peer answered: fails is reset and the peer returns to
     * ACTIVE. If only sent bytes changed, fails goes up by one. Example: an entry with rx 500 and
     * tx 1000 read as rx 500 and tx 1200 gets fails 1, and the third such check reaches the
     * threshold of 3.
     */
    private fun updateRecord(entry: FailoverEntry, peer: Peer, stats: Statistics, currentTicks: Long) {
        val rx = getRx(peer.publicKey, stats) ?: 0
        val tx = getTx(peer.publicKey, stats) ?: 0
        when {
            rx != entry.rxBytes -> {
                entry.fails = 0
                entry.rxBytes = rx
                entry.txBytes = tx
                entry.lastChangeInTicks = currentTicks
                logger.info { "updated $peer entry successfully... no fails encountered" }
                when (peer.peerStatus) {
                    PeerStatus.INACTIVE, PeerStatus.FAILED -> {
                        logger.info { "switch peer status from ${peer.peerStatus} to ${PeerStatus.ACTIVE}" }
                        peer.peerStatus = PeerStatus.ACTIVE
                    }
                    PeerStatus.ACTIVE -> {
                        logger.info { "peer status is already ${PeerStatus.ACTIVE}" }
                    }
                    else -> {}
                }
            }
            tx != entry.txBytes -> {
                entry.fails = entry.fails.inc()
                entry.txBytes = tx
                entry.lastChangeInTicks = currentTicks
                logger.info { "updated $peer entry successfully... $entry , fails detected , current fail count ${entry.fails}" }
            }
            else -> {
                // 300000 ms, which is five minutes of unchanged counters. lastChangeInTicks is not
                // updated here, so this branch is re-evaluated on every later run.
                if (currentTicks - entry.lastChangeInTicks > UPDATE_PEER_STATE_TO_INACTIVE_INTERVAL) {
                    if (peer.peerStatus == PeerStatus.ACTIVE) {
                        peer.peerStatus = PeerStatus.INACTIVE
                        logger.info { "marked peer $peer as inactive" }
                    }
                }
                logger.info { "no changes detected for peer $peer tx : $tx rx : $rx" }
            }
        }
    }

    private fun updateRecords(wireGuardConfig: Config, stats: Statistics) {
        logger.info { "updating records..." }
        // Wall-clock milliseconds, compared against lastChangeInTicks values stored on earlier
        // runs.
        val currentTicks = System.currentTimeMillis()
        wireGuardConfig.peers.forEach { peer ->
            val currentPeerKey = peer.identifier
            var currentPeerEntry = peerEntryMap[currentPeerKey]
            if (currentPeerEntry == null) {
                val rx = getRx(peer.publicKey, stats) ?: 0
                val tx = getTx(peer.publicKey, stats) ?: 0
                // A new entry starts from the current counters as its baseline and gets zero
                // fails, so it is first compared on a later run.
                currentPeerEntry = FailoverEntry(currentTicks, tx, rx, 0)
                peerEntryMap[currentPeerKey] = currentPeerEntry
            }
            // only update if fail over interval has passed
            if (currentTicks - currentPeerEntry.lastChangeInTicks >= FAILOVER_CHECK_INTERVAL)
                updateRecord(currentPeerEntry, peer, stats, currentTicks)
        }
    }

    companion object : KLogging() {
        private const val MAX_FAILS_BEFORE_FAIL_OVER = 3
        private const val UPDATE_PEER_STATE_TO_INACTIVE_INTERVAL = 1000 * 60 * 5
        private const val FAILOVER_CHECK_INTERVAL = 15000L
        private const val MAX_EXCEPTION_IN_A_ROW_COUNT = 10
    }
}
