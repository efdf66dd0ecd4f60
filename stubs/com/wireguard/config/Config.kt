// Stand-in for the WireGuard fork's tunnel configuration (Config, ConfigImpl; not served here).
package com.wireguard.config

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface Config {
    val `interface`: Interface
    val peers: StateFlow<List<Peer>>
    fun toLogString(): String
}

/** An [Interface] section and its peers, kept as wg-quick text with the fork's extra attributes. */
class ConfigImpl private constructor(override val `interface`: InterfaceImpl, peers: List<PeerImpl>) : Config {

    override val peers: MutableStateFlow<List<PeerImpl>> = MutableStateFlow(peers.toList())

    val peersList: List<PeerImpl> get() = peers.value

    /** Peers of [other] are merged into the same-named peers here or added; the interface takes [other]'s values where given. */
    @Throws(BadConfigException::class)
    fun merge(other: ConfigImpl): ConfigImpl {
        val merged = peersList.map { old -> other.peersList.find { it.identifier == old.identifier }?.let { old.merge(it) } ?: old } +
            other.peersList.filter { new -> peersList.none { it.identifier == new.identifier } }
        return ConfigImpl(`interface`.merge(other.`interface`), merged)
    }

    /** The peer list of [other] replaces this one (same-named peers keep their runtime state); its interface settings win. */
    @Throws(BadConfigException::class)
    fun mergeNewInterfacePriority(other: ConfigImpl): ConfigImpl {
        val merged = other.peersList.map { new -> peersList.find { it.identifier == new.identifier }?.mergeNewInterfacePriority(new) ?: new }
        return ConfigImpl(`interface`.mergeNewInterfacePriority(other.`interface`), merged)
    }

    /** Same interface settings and pairwise identical peers; keys and runtime state are not compared. */
    fun isIdentical(other: ConfigImpl?): Boolean =
        other != null && `interface`.hasSameSettings(other.`interface`) && peersList.size == other.peersList.size &&
            peersList.zip(other.peersList).all { (a, b) -> a.isIdentical(b) }

    fun removePeersByIdOrPublicKey(toRemove: List<PeerToRemove>?) {
        if (toRemove.isNullOrEmpty()) return
        peers.value = peersList.filterNot { peer ->
            toRemove.any { (it.identifier != null && it.identifier == peer.identifier) || (it.publicKey != null && it.publicKey == peer.publicKey) }
        }
    }

    fun updatePeers(toUpdate: List<PeerToUpdate>?) {
        toUpdate?.forEach { update ->
            peersList.filter { it.identifier == update.identifier }.forEach { it.futurePublicKey = update.futurePublicKey }
        }
    }

    fun justKeyAndAddresses(): ConfigImpl = ConfigImpl(`interface`.justKeyAndAddresses(), emptyList())

    fun cleanFailover() = peersList.forEach { it.cleanFailover() }

    fun toWgQuickExtString(): String {
        val sb = StringBuilder("[Interface]\n").append(`interface`.toWgQuickExtString())
        peersList.forEach { sb.append("\n[Peer]\n").append(it.toWgQuickExtString()).append('\n') }
        return sb.toString()
    }

    override fun toLogString(): String {
        val sb = StringBuilder("[Interface]\n").append(`interface`.toWgQuickExtString(hideSecrets = true))
        peersList.forEach { sb.append("[Peer]\n").append(it.toLogString()).append('\n') }
        return sb.toString()
    }

    override fun equals(other: Any?) = other is ConfigImpl && `interface` == other.`interface` && peersList == other.peersList
    override fun hashCode() = `interface`.hashCode() * 31 + peersList.hashCode()
    override fun toString() = toLogString()

    class Builder {
        private var iface: InterfaceImpl? = null
        private val peers = ArrayList<PeerImpl>()

        fun setInterface(iface: InterfaceImpl): Builder = apply { this.iface = iface }
        fun addPeer(peer: PeerImpl): Builder = apply { peers.add(peer) }
        fun addPeers(peers: Collection<PeerImpl>): Builder = apply { this.peers.addAll(peers) }

        @Throws(BadConfigException::class)
        fun build(): ConfigImpl {
            val i = iface ?: throw BadConfigException(BadConfigException.Section.CONFIG, BadConfigException.Location.TOP_LEVEL,
                BadConfigException.Reason.MISSING_ATTRIBUTE, "[Interface]")
            return ConfigImpl(i, peers)
        }
    }

    companion object {
        /** Reads what [toWgQuickExtString] writes. */
        @JvmStatic
        @Throws(java.io.IOException::class, BadConfigException::class)
        fun parse(stream: InputStream): ConfigImpl {
            val builder = Builder()
            val ifaceLines = ArrayList<CharSequence>()
            var peerLines: MutableList<CharSequence>? = null
            var section: String? = null
            BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8)).useLines { lines ->
                for (raw in lines) {
                    val line = raw.substringBefore('#').trim()
                    if (line.isEmpty()) continue
                    when {
                        line.equals("[Interface]", true) -> { peerLines?.let { builder.addPeer(PeerImpl.parse(it)) }; peerLines = null; section = "i" }
                        line.equals("[Peer]", true) -> { peerLines?.let { builder.addPeer(PeerImpl.parse(it)) }; peerLines = ArrayList(); section = "p" }
                        // A bracketed header other than [Interface] or [Peer] lands here as a line
                        // of the current section, and in the interface it then fails in
                        // InterfaceImpl.parse as SYNTAX_ERROR; the WireGuard library's
                        // Config.parse throws UNKNOWN_SECTION for it instead.
                        section == "i" -> ifaceLines.add(line)
                        section == "p" -> peerLines!!.add(line)
                        else -> throw BadConfigException(BadConfigException.Section.CONFIG, BadConfigException.Location.TOP_LEVEL,
                            BadConfigException.Reason.UNKNOWN_SECTION, line)
                    }
                }
            }
            peerLines?.let { builder.addPeer(PeerImpl.parse(it)) }
            // A file with only [Peer] sections passes this check and gets an interface with no
            // values, whereas the WireGuard library's Config.parse requires an [Interface] section
            // and throws MISSING_SECTION, which this stub's Reason lacks.
            if (section == null) throw BadConfigException(BadConfigException.Section.CONFIG, BadConfigException.Location.TOP_LEVEL,
                BadConfigException.Reason.MISSING_ATTRIBUTE, "[Interface]")
            return builder.setInterface(InterfaceImpl.parse(ifaceLines)).build()
        }
    }
}
