// Stand-in for the WireGuard fork's peer types (Peer, PeerStatus, PeerPublicKeyType, PeerToRemove, PeerToUpdate; not served here).
package com.wireguard.config

import com.wireguard.crypto.Key
import kotlinx.coroutines.flow.MutableStateFlow

/** Ordered by preference: an active peer sorts first. */
enum class PeerStatus { ACTIVE, INACTIVE, FAILED, FAILED_FQDN }

enum class PeerPublicKeyType { PRIMARY, FUTURE }

interface Peer {
    val allowedIps: Set<InetNetwork>
    val endpoint: InetEndpoint?
    val persistentKeepalive: Int?
    val preSharedKey: Key?
    var publicKey: Key?
    val privateAddress: InetNetwork?
    var peerStatus: MutableStateFlow<PeerStatus>
    val failCount: Int
    val identifier: String
    var txBytes: Long
    var rxBytes: Long
    var fails: Int
    var loggable: String
    val peerStatusChangeTimestamp: Long
    var publicKeyType: PeerPublicKeyType
    var lastChangeTime: Long
    var futurePublicKey: Key?
    fun toLogString(): String
}

/** A peer the server asks to remove, named by identifier or public key. */
data class PeerToRemove(val identifier: String?, val publicKey: Key?)

/** A peer whose future public key the server announces. */
data class PeerToUpdate(val identifier: String?, val futurePublicKey: Key?)
