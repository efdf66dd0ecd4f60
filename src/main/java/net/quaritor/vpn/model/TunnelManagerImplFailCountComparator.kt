/*
 * Orders peers by the base comparator first, then breaks ties by ascending failCount.
 */
package net.quaritor.vpn.model

import com.wireguard.config.PeerImpl
import kotlin.comparisons.compareValues

class TunnelManagerImplFailCountComparator<T>(
    private val baseComparator: Comparator<PeerImpl>
) : Comparator<PeerImpl> {

    override fun compare(a: PeerImpl, b: PeerImpl): Int {
        val byStatus = baseComparator.compare(a, b)
        if (byStatus != 0) return byStatus

        // Only reached on a base tie; fewer failures sort first.
        return compareValues(a.failCount, b.failCount)
    }
}
