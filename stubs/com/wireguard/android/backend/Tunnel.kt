// Stand-in for the WireGuard library's backend types (Tunnel, Statistics, BackendException; not served here).
package com.wireguard.android.backend

import com.wireguard.config.Config
import com.wireguard.crypto.Key
import kotlinx.coroutines.flow.StateFlow

interface Tunnel {
    val name: String
    val state: StateFlow<State>
    val config: StateFlow<Config>

    enum class State { UP, DOWN, DOWN_RESTART }
}

/** Byte counters per peer key, as read from the backend at one moment. */
class Statistics(private val counters: Map<Key, LongArray>) {
    fun peerRx(key: Key?): Long = counters[key]?.get(0) ?: 0L
    fun peerTx(key: Key?): Long = counters[key]?.get(1) ?: 0L
}

class BackendException(val reason: Reason, vararg val format: Any?) : Exception("Backend error: $reason") {
    enum class Reason { VPN_NOT_AUTHORIZED, TUNNEL_MISSING_CONFIG, UNABLE_TO_START_VPN }
}
