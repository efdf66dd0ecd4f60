/*
 * Rebuilds failover state on each config emission. It gives every peer a distinct random
 * shuffleIndex and resets peers to INACTIVE unless they are FQDN-failed. It then groups peers into
 * one priority queue per allowedIps set, ordered by failoverComparator, and saves the config.
 * isShuffled is false while this runs and turns true only after the save.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.ConfigImpl
import com.wireguard.config.PeerStatus
import kotlinx.coroutines.flow.FlowCollector
import java.util.PriorityQueue

class TunnelManagerImplShufflePeersCollector<T>(
    private val manager: TunnelManagerImpl,
    private val tunnel: Tunnel
) : FlowCollector<ConfigImpl> {

    override suspend fun emit(config: ConfigImpl) {
        manager.isShuffled = false
        val peerCount = config.peersList.size
        val uniqueNums = mutableSetOf<Long>() //Use a Set to store generated numbers
        val randomNumbers = mutableListOf<Long>()
        // Draws from 0 until peerCount and keeps only unseen values, so randomNumbers ends as a
        // permutation; for example, 3 peers might give [2,0,1].
        while (uniqueNums.size < peerCount) {
            val number = (0 until peerCount).random().toLong()
            val initialSize = uniqueNums.size
            uniqueNums.add(number)
            if (uniqueNums.size != initialSize) {
                randomNumbers.add(number)
            }
        }
        config.peersList.forEachIndexed { index, p ->
            if(p.peerStatus.value != PeerStatus.FAILED_FQDN)
                p.peerStatus.value = PeerStatus.INACTIVE
            p.shuffleIndex = randomNumbers[index]
        }

        manager.logger.info("failover: shufflePeers Build priority")
        //build priority queue
        manager.failoverQueues.clear()  //clear current queue
        manager.failoverPeerToQueue.clear()

        // Peers sharing allowedIps share one queue; failoverPeerToQueue maps each peer back to it.
        config.peersList.forEach {
            //reuse the queue for the same allowed IPs, if none exists then add new priority queue
            manager.failoverQueues.getOrPut(it.allowedIps) {
                manager.logger.info("failover: shufflePeers Build priority add PriorityQueue")
                PriorityQueue(10, manager.failoverComparator)
            }.apply {
                manager.logger.info("failover: shufflePeers Build priority add Peer to PriorityQueue")
                offer(it)
                manager.failoverPeerToQueue[it] = this
            }
        }

        manager.saveConfig(tunnel as TunnelImpl, config)
        manager.isShuffled = true
    }
}
