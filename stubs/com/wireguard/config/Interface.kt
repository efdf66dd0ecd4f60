// Stand-in for the WireGuard fork's interface section (Interface, InterfaceImpl; not served here).
package com.wireguard.config

import com.wireguard.android.backend.Tunnel
import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.net.InetAddress
import java.util.Locale

interface Interface {
    val keyPair: KeyPair?
    val addresses: Set<InetNetwork>
    val ssidsToBypassVPN: Set<String>
    val requestedState: Tunnel.State?
    fun setRequestedState(state: Tunnel.State?)
}

class InterfaceImpl private constructor(builder: Builder) : Interface {
    override val keyPair: KeyPair? = builder.keyPair
    override val addresses: Set<InetNetwork> = LinkedHashSet(builder.addresses)
    val dnsServers: Set<InetAddress> = LinkedHashSet(builder.dnsServers)
    val includedApplications: Set<String> = LinkedHashSet(builder.includedApplications)
    override val ssidsToBypassVPN: Set<String> = LinkedHashSet(builder.ssids)
    @Volatile
    private var requested: Tunnel.State? = builder.requestedState

    override val requestedState: Tunnel.State? get() = requested
    override fun setRequestedState(state: Tunnel.State?) { requested = state }

    /** Values of [other] where it has them, this interface's otherwise. */
    fun merge(other: InterfaceImpl): InterfaceImpl = Builder().also {
        it.keyPair = other.keyPair ?: keyPair
        it.addresses.addAll(other.addresses.ifEmpty { addresses })
        it.dnsServers.addAll(other.dnsServers.ifEmpty { dnsServers })
        it.includedApplications.addAll(other.includedApplications.ifEmpty { includedApplications })
        it.ssids.addAll(other.ssidsToBypassVPN.ifEmpty { ssidsToBypassVPN })
        it.requestedState = other.requested ?: requested
    }.build()

    /** The routing settings (DNS, apps, SSIDs) of [other] replace these; key and addresses are kept unless given. */
    fun mergeNewInterfacePriority(other: InterfaceImpl): InterfaceImpl = Builder().also {
        it.keyPair = other.keyPair ?: keyPair
        it.addresses.addAll(other.addresses.ifEmpty { addresses })
        it.dnsServers.addAll(other.dnsServers)
        it.includedApplications.addAll(other.includedApplications)
        it.ssids.addAll(other.ssidsToBypassVPN)
        it.requestedState = other.requested ?: requested
    }.build()

    fun justKeyAndAddresses(): InterfaceImpl = Builder().also {
        it.keyPair = keyPair
        it.addresses.addAll(addresses)
    }.build()

    fun hasSameSettings(other: InterfaceImpl): Boolean =
        dnsServers == other.dnsServers && includedApplications == other.includedApplications &&
            ssidsToBypassVPN == other.ssidsToBypassVPN

    override fun equals(other: Any?) = other is InterfaceImpl && keyPair == other.keyPair &&
        addresses == other.addresses && hasSameSettings(other)

    override fun hashCode() = addresses.hashCode() * 31 + dnsServers.hashCode()

    fun toWgQuickExtString(hideSecrets: Boolean = false): String {
        val sb = StringBuilder()
        if (addresses.isNotEmpty()) sb.append("Address = ").append(Attribute.join(addresses)).append('\n')
        if (dnsServers.isNotEmpty()) sb.append("DNS = ").append(Attribute.join(dnsServers.map { it.hostAddress })).append('\n')
        if (includedApplications.isNotEmpty()) sb.append("IncludedApplications = ").append(Attribute.join(includedApplications)).append('\n')
        keyPair?.let { sb.append("PrivateKey = ").append(if (hideSecrets) "(hidden)" else it.privateKey.toBase64()).append('\n') }
        if (ssidsToBypassVPN.isNotEmpty()) sb.append("SsidsToBypassVPN = ").append(Attribute.join(ssidsToBypassVPN)).append('\n')
        requested?.let { sb.append("RequestedState = ").append(it).append('\n') }
        return sb.toString()
    }

    class Builder {
        internal var keyPair: KeyPair? = null
        internal val addresses = LinkedHashSet<InetNetwork>()
        internal val dnsServers = LinkedHashSet<InetAddress>()
        internal val includedApplications = LinkedHashSet<String>()
        internal val ssids = LinkedHashSet<String>()
        internal var requestedState: Tunnel.State? = null

        fun setKeyPair(keyPair: KeyPair?): Builder = apply { this.keyPair = keyPair }
        fun addAddress(address: InetNetwork): Builder = apply { addresses.add(address) }
        fun addDnsServer(server: InetAddress): Builder = apply { dnsServers.add(server) }
        fun includeApplication(app: String): Builder = apply { includedApplications.add(app) }
        fun addSsidsToBypassVPN(ssids: Collection<String>): Builder = apply { this.ssids.addAll(ssids) }
        fun build(): InterfaceImpl = InterfaceImpl(this)
    }

    companion object {
        @JvmStatic
        @Throws(BadConfigException::class)
        fun parse(lines: Iterable<CharSequence>): InterfaceImpl {
            val b = Builder()
            for (line in lines) {
                val a = Attribute.parse(line).orElseThrow {
                    BadConfigException(BadConfigException.Section.INTERFACE, BadConfigException.Location.TOP_LEVEL,
                        BadConfigException.Reason.SYNTAX_ERROR, line)
                }
                try {
                    // ListenPort, MTU and ExcludedApplications, which the WireGuard library's
                    // Interface.parse accepts, end in the UNKNOWN_ATTRIBUTE branch in this stub.
                    when (a.key.lowercase(Locale.ROOT)) {
                        "address" -> Attribute.split(a.value).forEach { b.addAddress(InetNetwork.parse(it)) }
                        "dns" -> Attribute.split(a.value).forEach { b.addDnsServer(InetAddresses.parse(it)) }
                        "includedapplications" -> Attribute.split(a.value).forEach { b.includeApplication(it) }
                        "privatekey" -> b.setKeyPair(KeyPair(Key.fromBase64(a.value)))
                        "ssidstobypassvpn" -> b.addSsidsToBypassVPN(Attribute.split(a.value).toList())
                        "requestedstate" -> b.requestedState = Tunnel.State.valueOf(a.value)
                        else -> throw BadConfigException(BadConfigException.Section.INTERFACE,
                            BadConfigException.Location.TOP_LEVEL, BadConfigException.Reason.UNKNOWN_ATTRIBUTE, a.key)
                    }
                } catch (e: ParseException) {
                    // Every ParseException is reported at Location.ADDRESS, a bad DNS entry
                    // included, which the WireGuard library reports at Location.DNS.
                    throw BadConfigException(BadConfigException.Section.INTERFACE, BadConfigException.Location.ADDRESS, e)
                } catch (e: com.wireguard.crypto.KeyFormatException) {
                    throw BadConfigException(BadConfigException.Section.INTERFACE, BadConfigException.Location.PRIVATE_KEY, e)
                }
            }
            return b.build()
        }
    }
}
