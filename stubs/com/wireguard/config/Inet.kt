// Stand-in for the WireGuard library's address types (InetAddresses, InetNetwork, InetEndpoint; not served here).
package com.wireguard.config

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

object InetAddresses {
    private val NUMERIC = Regex("""^[0-9.]+$|^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*$""")

    /** Parses a numeric IPv4/IPv6 address; host names are refused. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parse(address: String): InetAddress {
        val text = address.trim().removePrefix("[").removeSuffix("]")
        if (text.isEmpty() || !NUMERIC.matches(text)) throw ParseException(address, "not a numeric address")
        try {
            return InetAddress.getByName(text)
        } catch (e: UnknownHostException) {
            throw ParseException(address, e.message)
        }
    }
}

/** An address with a prefix length, e.g. 10.0.0.2/32. */
class InetNetwork(val address: InetAddress, val mask: Int) {
    override fun equals(other: Any?) = other is InetNetwork && address == other.address && mask == other.mask
    override fun hashCode() = address.hashCode() xor mask
    override fun toString() = address.hostAddress + "/" + mask

    companion object {
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(network: String): InetNetwork {
            val slash = network.lastIndexOf('/')
            val address = InetAddresses.parse(if (slash >= 0) network.substring(0, slash) else network)
            val max = if (address is Inet4Address) 32 else 128
            val mask = if (slash >= 0) network.substring(slash + 1).trim().toIntOrNull()
                ?: throw ParseException(network, "bad prefix length") else max
            if (mask < 0 || mask > max) throw ParseException(network, "bad prefix length")
            return InetNetwork(address, mask)
        }
    }
}

/** host:port of a peer; [resolved] looks the host name up and gives the numeric form, or null. */
class InetEndpoint private constructor(val host: String, private val isResolved: Boolean, val port: Int) {

    /**
     * Each read looks the host up again and takes the first address getByName returns, whereas the
     * WireGuard library's getResolved gives an Optional, keeps its lookup for a while and prefers
     * an IPv4 address.
     */
    val resolved: InetEndpoint?
        get() {
            if (isResolved) return this
            return try {
                val address = InetAddress.getByName(host)
                InetEndpoint(address.hostAddress!!, true, port)
            } catch (e: UnknownHostException) {
                null
            }
        }

    override fun equals(other: Any?) = other is InetEndpoint && host == other.host && port == other.port
    override fun hashCode() = host.hashCode() xor port
    override fun toString() = (if (host.contains(':')) "[$host]" else host) + ":" + port

    companion object {
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(endpoint: String): InetEndpoint {
            val text = endpoint.trim()
            val colon = text.lastIndexOf(':')
            if (colon <= 0) throw ParseException(endpoint, "missing port")
            val host = text.substring(0, colon).removePrefix("[").removeSuffix("]")
            val port = text.substring(colon + 1).toIntOrNull()
            if (host.isEmpty() || port == null || port < 0 || port > 65535) throw ParseException(endpoint, "bad endpoint")
            val numeric = try { InetAddresses.parse(host); true } catch (e: ParseException) { false }
            return InetEndpoint(host, numeric, port)
        }
    }
}
