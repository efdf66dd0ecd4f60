/*
 * Gives Moshi conversions to and from JSON for the message type number, keys, networks and the
 * three peer shapes. This lets the message classes hold config types while the wire carries
 * strings and integers. Parsing uses the config library's parse and fromBase64 functions, and any
 * exception they throw passes straight out of the adapter.
 */
package net.quaritor.vpn.json.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import com.wireguard.config.InetEndpoint
import com.wireguard.config.InetNetwork
import com.wireguard.config.PeerImpl
import com.wireguard.config.PeerToRemove
import com.wireguard.config.PeerToUpdate
import com.wireguard.crypto.Key
import net.quaritor.vpn.json.msg.PeerJson
import net.quaritor.vpn.json.msg.PeerToRemoveJson
import net.quaritor.vpn.json.msg.PeerToUpdateJson
import net.quaritor.vpn.json.msg.VpnMsgType

/**
 * Moshi adapters between the server's JSON forms and the tunnel config types: the message type is
 * its number, keys are base64 and addresses are text.
 */
class VpnJsonAdapters {

    /**
     * A number that matches no VpnMsgType becomes UNKNOWN instead of failing. On output UNKNOWN
     * writes its own value, so the original number is not written back.
     */
    @FromJson
    fun vpnMsgTypeFromJson(value: Int): VpnMsgType = VpnMsgType.values().find { it.value == value } ?: VpnMsgType.UNKNOWN

    @ToJson
    fun vpnMsgTypeToJson(type: VpnMsgType): Int = type.value

    @FromJson
    fun inetNetworkFromJson(value: String): InetNetwork = InetNetwork.parse(value)

    @ToJson
    fun inetNetworkToJson(network: InetNetwork): String = network.toString()

    @FromJson
    fun keyFromJson(value: String): Key = Key.fromBase64(value)

    @ToJson
    fun keyToJson(key: Key): String = key.toBase64()

    /**
     * Optional fields are set only when present, and persistentKeepalive is passed as it is. A bad
     * address, endpoint or key throws from parse or fromBase64 and fails the whole message.
     */
    @FromJson
    fun peerFromJson(json: PeerJson): PeerImpl {
        val builder = PeerImpl.Builder().setIdentifier(json.identifier)
        json.allowedIps?.forEach { builder.addAllowedIp(InetNetwork.parse(it)) }
        json.endpoint?.let { builder.setEndpoint(InetEndpoint.parse(it)) }
        builder.setPersistentKeepalive(json.persistentKeepalive)
        json.preSharedKey?.let { builder.setPreSharedKey(Key.fromBase64(it)) }
        json.publicKey?.let { builder.setPublicKey(Key.fromBase64(it)) }
        json.privateAddress?.let { builder.setPrivateAddress(InetNetwork.parse(it)) }
        return builder.build()
    }

    /**
     * Allowed IPs are collected into a set, so duplicate entries collapse into one.
     */
    @ToJson
    fun peerToJson(peer: PeerImpl): PeerJson = PeerJson(
        peer.identifier,
        peer.allowedIps.map { it.toString() }.toSet(),
        peer.endpoint?.toString(),
        peer.persistentKeepalive,
        peer.preSharedKey?.toBase64(),
        peer.publicKey?.toBase64(),
        peer.privateAddress?.toString(),
    )

    /**
     * A missing public key gives null in the config object rather than an error.
     */
    @FromJson
    fun peerToRemoveFromJson(json: PeerToRemoveJson) =
        PeerToRemove(json.identifier, json.publicKey?.let { Key.fromBase64(it) })

    @ToJson
    fun peerToRemoveToJson(peer: PeerToRemove) = PeerToRemoveJson(peer.identifier, peer.publicKey?.toBase64())

    /**
     * A missing future public key likewise gives null rather than an error.
     */
    @FromJson
    fun peerToUpdateFromJson(json: PeerToUpdateJson) =
        PeerToUpdate(json.identifier, json.futurePublicKey?.let { Key.fromBase64(it) })

    @ToJson
    fun peerToUpdateToJson(peer: PeerToUpdate) = PeerToUpdateJson(peer.identifier, peer.futurePublicKey?.toBase64())
}
