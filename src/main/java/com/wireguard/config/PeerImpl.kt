package com.wireguard.config

import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyFormatException
import java.security.SecureRandom
import java.util.Locale
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.slf4j.LoggerFactory

/**
 * Represents a peer entry in a wg-quick(8) configuration file.
 *
 *
 * Includes ability to parse and generate `wg` and wg-quick configurations.
 *
 *
 * Use the [Builder] class to construct instances.
 */
class PeerImpl private constructor(builder: Builder) :
    Peer {

    override val allowedIps: Set<InetNetwork>
    override val endpoint: InetEndpoint?
    override val persistentKeepalive: Int?
    override val preSharedKey: Key?

    override var publicKey: Key? = null
        set(value) {
            loggable = "peer(${value?.toLoggableBase64()})"
            field = value
        }

    override val privateAddress: InetNetwork?
    override var peerStatus: MutableStateFlow<PeerStatus>
    /**
     * This changes only in the status collector, which adds one for each switch to FAILED.
     */
    override var failCount: Int
        private set
    override val identifier: String
    override var txBytes = 0L
    override var rxBytes = 0L
    override var fails = 0
    var shuffleIndex: Long
    /**
     * Only the publicKey setter assigns this. The init block always assigns publicKey, so it is
     * set even for a null key, as "peer(null)".
     */
    override lateinit var loggable: String

    /**
     * With SupervisorJob, a failing child does not cancel the other coroutines in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * Reading this before the init block assigns it throws IllegalStateException.
     */
    override var peerStatusChangeTimestamp: Long by Delegates.notNull()
        private set
    override var publicKeyType: PeerPublicKeyType
    override var lastChangeTime = 0L

    override var futurePublicKey: Key? = null

    /**
     * This clears traffic and failover counters only. failCount and status are left unchanged.
     */
    fun cleanFailover() {
        lastChangeTime = 0
        rxBytes = 0
        txBytes = rxBytes
        fails = 0
    }

    /**
     * Creates a new `Peer` from the existing `Peer`, using values from the given `Peer`
     * where provided.
     *
     * @param newPeer the values to override
     * @return the computed `Peer`
     */
    @Throws(BadConfigException::class)
    fun merge(newPeer: PeerImpl): PeerImpl {
        val builder = Builder()
        mergeCommon(builder, newPeer)
        // The old IPs go in first and the new ones after. The LinkedHashSet keeps that order and
        // drops duplicates, so merging {A, B} with {B, C} gives {A, B, C}.
        builder.addAllowedIps(
            allowedIps
        )
        builder.addAllowedIps(
            newPeer.allowedIps
        )
        return builder.build()
    }

    /**
     * we use new keys, if any
     */
    @Throws(BadConfigException::class)
    fun mergeNewInterfacePriority(newPeer: PeerImpl): PeerImpl {
        val builder = Builder()
        mergeCommon(builder, newPeer)
        // Only the new peer's allowed IPs are kept; this peer's are discarded.
        builder.addAllowedIps(
            newPeer.allowedIps
        )
        return builder.build()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PeerImpl) return false
        // Only configuration fields count. Status, counters, traffic bytes, futurePublicKey and
        // publicKeyType are left out, so a peer keeps its equality while its runtime state
        // changes. hashCode uses the same fields.
        return identifier == other.identifier
                && allowedIps == other.allowedIps
                && endpoint == other.endpoint
                && persistentKeepalive == other.persistentKeepalive
                && preSharedKey == other.preSharedKey
                && publicKey == other.publicKey
                && privateAddress == other.privateAddress
    }

    override fun hashCode(): Int {
        var hash = 1
        hash = 31 * hash + identifier.hashCode()
        hash = 31 * hash + allowedIps.hashCode()
        hash = 31 * hash + (endpoint?.hashCode() ?: 0)
        hash = 31 * hash + (persistentKeepalive?.hashCode() ?: 0)
        hash = 31 * hash + (preSharedKey?.hashCode() ?: 0)
        hash = 31 * hash + (publicKey?.hashCode() ?: 0)
        hash = 31 * hash + (privateAddress?.hashCode() ?: 0)
        return hash
    }

    /**
     * Checks whether two peers are identical to one another. Notably, this is different than
     * [.equals], which checks for exact equality. Two peers are considered identical if they
     * share the same identifier, allowed IPs, and endpoint.
     *
     * @param other the other peer
     * @return true if peers are identical, false otherwise
     */
    fun isIdentical(other: PeerImpl?): Boolean {
        // Unlike equals, keys, keepalive and private address are ignored here.
        return other != null
                && identifier == other.identifier
                && allowedIps == other.allowedIps
                && endpoint == other.endpoint
    }

    override fun toString(): String {
        val sb = StringBuilder("(Peer ")
        if (publicKey != null) sb.append(publicKey!!.toBase64())
        if (endpoint != null) sb.append(" @").append(endpoint)
        sb.append(')')
        return sb.toString()
    }

    /**
     * Generates a `wg-quick` configuration file entry for this peer.
     *
     * @return the `wg-quick` configuration file text
     */
    fun toWgQuickString(): String {
        val sb = StringBuilder()
        if (!allowedIps.isEmpty())
            // Entries are written in the set's insertion order.
            sb.append("AllowedIPs = ").append(Attribute.join(allowedIps)).append('\n')
        if (endpoint != null)
            sb.append("Endpoint = ").append(endpoint).append('\n')
        if (persistentKeepalive != null)
            sb.append("PersistentKeepalive = ").append(persistentKeepalive).append('\n')
        if (preSharedKey != null)
            sb.append("PreSharedKey = ").append(preSharedKey.toBase64()).append('\n')
        if (publicKey != null)
            sb.append("PublicKey = ").append(publicKey!!.toBase64()).append('\n')
        return sb.toString()
    }

    fun toWgQuickExtString(): String {
        val sb = StringBuilder()
        // Unlike toWgQuickString, this output also has Identifier, IpAddress, both public keys,
        // the key type and runtime state, so it carries everything needed to rebuild the peer
        // through parse().
        appendGenericInfoString(sb)

        if (publicKey != null)
            sb.append("PublicKey = ").append(publicKey!!.toBase64()).append('\n')
        if (futurePublicKey != null)
            sb.append("FuturePublicKey = ").append(futurePublicKey!!.toBase64()).append('\n')

        sb.append("PublicKeyType = ").append(publicKeyType).append('\n')

        appendExtInfoString(sb)

        return sb.toString()
    }

    /**
     * Generates a configuration file for `wg` for this peer.
     *
     * @return the `wg` configuration file text
     */
    fun toWgUserspaceString(): String {
        val sb = StringBuilder()

        // This local name hides the property. PublicKeyType picks which key goes out. With FUTURE
        // and no futurePublicKey, no public_key line is written.
        val publicKey = when(publicKeyType) {
            PeerPublicKeyType.PRIMARY -> publicKey
            PeerPublicKeyType.FUTURE -> futurePublicKey
        }

        if (publicKey != null)
            // The userspace format takes keys in hex, while the wg-quick output uses Base64.
            sb.append("public_key=").append(publicKey.toHex()).append('\n')

        for (allowedIp in allowedIps)
            sb.append("allowed_ip=").append(allowedIp).append('\n')
        // The endpoint is written only when resolved yields a value. Otherwise the line is left
        // out.
        endpoint?.resolved?.let {
            sb.append("endpoint=").append(it).append('\n')
        }
        persistentKeepalive?.let {
            sb.append("persistent_keepalive_interval=").append(it).append('\n')
        }
        preSharedKey?.let {
            sb.append("preshared_key=").append(it.toHex()).append('\n')
        }
        return sb.toString()
    }


    /**
     * Generates a string for this peer, redacting sensitive information.
     *
     * @return the log-safe peer attributes text
     */
    override fun toLogString(): String {
        val sb = StringBuilder()
        // The pre-shared key is masked here and public keys are not written, so the text shows no
        // key material.
        appendGenericInfoString(sb, hideSecrets = true)
        appendExtInfoString(sb)
        return sb.toString()
    }

    /**
     * Builder for creating a new `Peer`.
     */
    class Builder {
        private val logger = LoggerFactory.getLogger(javaClass)
        /**
         * This keeps insertion order and ignores duplicates, and the peer's copy has the same
         * order.
         */
        val allowedIps: MutableSet<InetNetwork> = LinkedHashSet()
        var endpoint: InetEndpoint? = null
        var persistentKeepalive: Int? = null
        var preSharedKey: Key? = null
        var publicKey: Key? = null
        var privateAddress: InetNetwork? = null
        var peerStatus: PeerStatus = PeerStatus.INACTIVE
        var failCount = 0
        lateinit var identifier: String
        var randomIndex: Long = 0L
        /**
         * The default is taken when the builder is created, not when build() runs.
         */
        var peerStatusChangeTimestamp: Long = System.currentTimeMillis()
        var futurePublicKey: Key? = null
        var publicKeyType: PeerPublicKeyType = PeerPublicKeyType.PRIMARY

        /**
         * Adds an allowed IP to send to this peer.
         *
         * @param allowedIp an allowed IP
         * @return this builder
         */
        fun addAllowedIp(allowedIp: InetNetwork): Builder {
            allowedIps.add(allowedIp)
            return this
        }

        fun addAllowedIps(allowedIps: Collection<InetNetwork>): Builder {
            this.allowedIps.addAll(allowedIps)
            return this
        }

        @Throws(BadConfigException::class)
        fun build(): PeerImpl {

            // Identifier is the only required attribute. Every other field has a default.
            if (!::identifier.isInitialized) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.IDENTIFIER,
                    BadConfigException.Reason.MISSING_ATTRIBUTE,
                    "lateinit val 'identifier' was not initialize"
                )
            }
            return PeerImpl(this)
        }

        @Throws(BadConfigException::class)
        fun parseIdentifier(identifier: String): Builder {
            try {
                return setIdentifier(identifier)
            } catch (e: NumberFormatException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.IDENTIFIER,
                    identifier, e
                )
            }
        }

        /**
         * Adds a list of comma- or space-separated IPs and/or CIDR prefixes to the peer's allowed IPs.
         *
         * @param allowedIps a list of comma- or space-separated IPs and/or CIDR prefixes
         * @return this builder
         */

        @Throws(BadConfigException::class)
        fun parseAllowedIPs(allowedIps: CharSequence): Builder {
            try {
                // Any entry that fails to parse throws. Entries added before it stay in the
                // builder.
                for (allowedIp in Attribute.split(allowedIps))
                    addAllowedIp(InetNetwork.parse(allowedIp))
                return this
            } catch (e: ParseException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.ALLOWED_IPS,
                    e
                )
            }
        }

        /**
         * Parses and sets the private address of this peer.
         *
         * @param value an address with a mask
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun parsePrivateAddress(value: String): Builder {
            try {
                return setPrivateAddress(InetNetwork.parse(value))
            } catch (e: ParseException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.ALLOWED_IPS,
                    e
                )
            }
        }

        fun parsePeerStatus(peerStatus: String?): Builder {
            return setPeerStatus(peerStatus)
        }

        /**
         * Specifies an endpoint for this peer.
         *
         * @param endpoint the endpoint string
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun parseEndpoint(endpoint: String): Builder {
            try {
                return setEndpoint(InetEndpoint.parse(endpoint))
            } catch (e: ParseException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.ENDPOINT,
                    e
                )
            }
        }

        /**
         * Specifies a persistent keepalive interval for this peer.
         *
         * @param persistentKeepalive an interval in seconds
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun parsePersistentKeepalive(persistentKeepalive: String): Builder {
            try {
                return setPersistentKeepalive(persistentKeepalive.toInt())
            } catch (e: NumberFormatException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PERSISTENT_KEEPALIVE,
                    persistentKeepalive, e
                )
            }
        }

        /**
         * Specifies a pre-shared key for communication with this peer.
         *
         * @param preSharedKey the Base64-encoded key
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun parsePreSharedKey(preSharedKey: String?): Builder {
            try {
                return setPreSharedKey(Key.fromBase64(preSharedKey))
            } catch (e: KeyFormatException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PRE_SHARED_KEY,
                    e
                )
            }
        }

        /**
         * Specifies a public key for this peer.
         *
         * @param publicKey the Base64-encoded key
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun parsePublicKey(publicKey: String?): Builder {
            try {
                return setPublicKey(Key.fromBase64(publicKey))
            } catch (e: KeyFormatException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PUBLIC_KEY,
                    e
                )
            }
        }

        @Throws(BadConfigException::class)
        fun parseFuturePublicKey(publicKey: String?): Builder {
            try {
                return setFuturePublicKey(Key.fromBase64(publicKey))
            } catch (e: KeyFormatException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PUBLIC_KEY,
                    e
                )
            }
        }

        /**
         * Specifies an endpoint for this peer.
         *
         * @param endpoint the endpoint
         * @return this builder
         */
        fun setEndpoint(endpoint: InetEndpoint?): Builder {
            this.endpoint = endpoint
            return this
        }

        /**
         * Specifies a persistent keepalive interval for this peer.
         *
         * @param persistentKeepalive an interval in seconds between 0 and 65535, or null
         * @return this builder
         */
        @Throws(BadConfigException::class)
        fun setPersistentKeepalive(persistentKeepalive: Int?): Builder {
            // The bounds are inclusive: 0 and 65535 are accepted and 65536 throws. Null clears the
            // setting.
            if (persistentKeepalive != null && (persistentKeepalive < 0 || persistentKeepalive > 65535))
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PERSISTENT_KEEPALIVE,
                    BadConfigException.Reason.INVALID_VALUE, persistentKeepalive.toString(),
                )

            this.persistentKeepalive = persistentKeepalive
            return this
        }

        /**
         * Specifies a pre-shared key for communication with this peer.
         *
         * @param preSharedKey the pre-shared key
         * @return this builder
         */
        fun setPreSharedKey(preSharedKey: Key?): Builder {
            this.preSharedKey = preSharedKey
            return this
        }

        /**
         * Specifies a public key for this peer.
         *
         * @param publicKey the public key
         * @return this builder
         */
        fun setPublicKey(publicKey: Key?): Builder {
            this.publicKey = publicKey
            return this
        }

        fun setIdentifier(identifier: String): Builder {
            this.identifier = identifier
            return this
        }

        fun setPrivateAddress(address: InetNetwork?): Builder {
            this.privateAddress = address
            return this
        }

        fun setFuturePublicKey(publicKey: Key?): Builder {
            this.futurePublicKey = publicKey
            return this
        }

        /**
         * Specifies a peer status for this peer, falling back to INACTIVE for unknown values.
         *
         * @param peerStatus as String
         * @return this builder
         */
        fun setPeerStatus(peerStatus: String?): Builder {
            try {
                // valueOf matches names exactly, so a name in different case also falls back to
                // INACTIVE.
                this.peerStatus = PeerStatus.valueOf(peerStatus!!)
            } catch (e: IllegalArgumentException) {
                this.peerStatus = PeerStatus.INACTIVE
            }

            return this
        }

        /**
         * Specifies a fail count for this peer.
         *
         * @param failCount as String
         * @return this builder
         */
        fun setFailCount(failCount: String?): Builder {
            try {
                // An unparsable value, or null, throws NumberFormatException and sets the count to
                // 0.
                this.failCount = java.lang.Integer.valueOf(failCount)
            } catch (e: NumberFormatException) {
                this.failCount = 0
                return this
            }

            return this
        }

        /**
         * Specifies a randomIndex for this peer.
         *
         * @param randomIndex as String
         * @return this builder
         */
        fun setRandomIndex(randomIndex: String?): Builder {
            try {
                // An unparsable value, or null, gets a fresh SecureRandom value. Two failed parses
                // therefore give different indexes.
                this.randomIndex = java.lang.Long.valueOf(randomIndex)
            } catch (e: NumberFormatException) {
                this.randomIndex = SecureRandom().nextLong()
                return this
            }

            return this
        }

        // Sets the peer status change timestamp, falling back to the current time
        fun setPeerStatusChangeTimestamp(peerStatusChangeTimestamp: String?): Builder {
            try {
                // An unparsable value, or null, falls back to the time of this call.
                this.peerStatusChangeTimestamp = java.lang.Long.valueOf(peerStatusChangeTimestamp)
            } catch (e: NumberFormatException) {
                this.peerStatusChangeTimestamp = System.currentTimeMillis()
                return this
            }

            return this
        }

        fun parsePublicKeyType(value: String) {
            // An unknown name is reported as BadConfigException. This returns Unit, so it cannot
            // be chained.
            try {
                this.publicKeyType = PeerPublicKeyType.valueOf(value)
            } catch (e: IllegalArgumentException) {
                throw BadConfigException(
                    BadConfigException.Section.PEER, BadConfigException.Location.PUBLIC_KEY,
                    BadConfigException.Reason.INVALID_VALUE, value
                )
            }
        }

    }


    companion object {
        /**
         * Parses a series of attributes into a `Peer`.
         *
         * @param lines the attributes to parse
         * @return the parsed `Peer`
         * @throws BadConfigException if any config attributes are unknown, missing, or invalid
         */
        @Throws(BadConfigException::class)
        @JvmStatic
        fun parse(lines: Iterable<CharSequence>): PeerImpl {
            val builder = Builder()
            for (line in lines) {
                val attribute = Attribute.parse(line).orElseThrow {
                    BadConfigException(
                        BadConfigException.Section.PEER,
                        BadConfigException.Location.TOP_LEVEL,
                        BadConfigException.Reason.SYNTAX_ERROR,
                        line
                    )
                }
                // Keys are matched without regard to case, and Locale.ROOT keeps the lowercasing
                // the same under every default locale. A repeated key overrides the earlier value,
                // except AllowedIPs, which adds to it.
                when (attribute.key.lowercase(Locale.ROOT)) {
                    "allowedips" -> builder.parseAllowedIPs(attribute.value)
                    "endpoint" -> builder.parseEndpoint(attribute.value)
                    "persistentkeepalive" -> builder.parsePersistentKeepalive(attribute.value)
                    "presharedkey" -> builder.parsePreSharedKey(attribute.value)
                    "publickey" -> builder.parsePublicKey(attribute.value)
                    "ipaddress" -> builder.parsePrivateAddress(attribute.value)
                    "peerstatus" -> builder.parsePeerStatus(attribute.value)
                    "failcount" -> builder.setFailCount(attribute.value)
                    "randomindex" -> builder.setRandomIndex(attribute.value)
                    "peerstatuschangetimestamp" -> builder.setPeerStatusChangeTimestamp(attribute.value)
                    "identifier" -> builder.parseIdentifier(attribute.value)
                    "futurepublickey" -> builder.parseFuturePublicKey(attribute.value)
                    "publickeytype" -> builder.parsePublicKeyType(attribute.value)
                    else -> throw BadConfigException(
                        BadConfigException.Section.PEER,
                        BadConfigException.Location.TOP_LEVEL,
                        BadConfigException.Reason.UNKNOWN_ATTRIBUTE,
                        attribute.key
                    )
                }
            }
            // Input with no Identifier line, including empty input, fails here.
            return builder.build()
        }
    }

    init {
        identifier = builder.identifier
        // This is a copy, so later changes to the builder's set do not reach the built peer.
        allowedIps = LinkedHashSet(builder.allowedIps)
        endpoint = builder.endpoint
        persistentKeepalive = builder.persistentKeepalive
        preSharedKey = builder.preSharedKey
        publicKey = builder.publicKey
        privateAddress = builder.privateAddress
        // Every peer gets its own flow, seeded with the parsed status.
        peerStatus = MutableStateFlow(builder.peerStatus)
        failCount = builder.failCount
        shuffleIndex = builder.randomIndex
        peerStatusChangeTimestamp = builder.peerStatusChangeTimestamp
        futurePublicKey = builder.futurePublicKey
        publicKeyType = builder.publicKeyType

        // Track status changes: update the change timestamp and count failures
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // This collector runs on the IO dispatcher, apart from the caller. StateFlow skips a
            // value equal to the current one, so setting the same status again neither touches the
            // timestamp nor adds a failure.
            peerStatus.drop(1).collect {
                peerStatusChangeTimestamp = System.currentTimeMillis()
                if (it == PeerStatus.FAILED) failCount++
            }
        }
    }

    private fun appendGenericInfoString(sb: StringBuilder, hideSecrets: Boolean = false) {
        sb.append("Identifier = ").append(identifier).append('\n')
        if (!allowedIps.isEmpty())
            sb.append("AllowedIPs = ").append(Attribute.join(allowedIps)).append('\n')
        if (endpoint != null)
            sb.append("Endpoint = ").append(endpoint).append('\n')
        if (persistentKeepalive != null)
            sb.append("PersistentKeepalive = ").append(persistentKeepalive).append('\n')
        if (preSharedKey != null)
            sb.append("PreSharedKey = ").append(if (hideSecrets) "(hidden)" else preSharedKey.toBase64()).append('\n')
        if (privateAddress != null)
            sb.append("IpAddress = ").append(privateAddress).append('\n')
    }

    private fun appendExtInfoString(sb: StringBuilder) {
        sb.append("PeerStatus = ").append(peerStatus.value).append('\n')
        sb.append("FailCount = ").append(failCount).append('\n')
        sb.append("RandomIndex = ").append(shuffleIndex).append('\n')
        // This is the last line, and it has no trailing newline. Anything appended after it must
        // start with one.
        sb.append("PeerStatusChangeTimestamp = ").append(peerStatusChangeTimestamp)
    }

    @Throws(BadConfigException::class)
    private fun mergeCommon(merged: Builder, other: PeerImpl) {
        // Identifier, status, index, fail count and timestamp always come from the other peer. The
        // fields below take the other peer's value when it is non-null and fall back to this
        // peer's.
        merged.setIdentifier(other.identifier)
        // These values pass through their string setters and are read back whole. For example,
        // shuffleIndex 42 becomes "42" and then 42 again, and a status name always matches its
        // enum entry.
        merged.setPeerStatus(other.peerStatus.value.name)
        merged.setRandomIndex(other.shuffleIndex.toString())
        merged.setFailCount(other.failCount.toString())
        merged.setPeerStatusChangeTimestamp(other.peerStatusChangeTimestamp.toString())
        merged.setPublicKey(other.publicKey ?: publicKey)
        merged.setEndpoint(
            other.endpoint ?: endpoint
        )
        merged.setPersistentKeepalive(
            other.persistentKeepalive ?: persistentKeepalive
        )
        merged.setPreSharedKey(other.preSharedKey ?: preSharedKey)
        merged.setPrivateAddress(other.privateAddress ?: privateAddress)
        merged.setFuturePublicKey(other.futurePublicKey ?: futurePublicKey)
        // A future key equal to the primary is dropped, so only a distinct key is kept and written
        // as FuturePublicKey. When both keys are null this does nothing.
        if (merged.publicKey == merged.futurePublicKey) {
            merged.setFuturePublicKey(null)
        }
    }
}
