/*
 * Orders peers by the declaration order of their PeerStatus value, lowest ordinal first.
 */
package net.quaritor.vpn.model

import com.wireguard.config.PeerImpl
import kotlin.comparisons.compareValues

class TunnelManagerImplStatusComparator<T> : Comparator<PeerImpl> {
    override fun compare(a: PeerImpl, b: PeerImpl): Int =
        compareValues(a.peerStatus.value.ordinal, b.peerStatus.value.ordinal)
}
