/*
 * Key-notify message holding a tunnel network, a private key and a Long expiry, each under a short
 * JSON key.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.wireguard.config.InetNetwork
import com.wireguard.crypto.Key

@JsonClass(generateAdapter = true)
data class KeyNotifyMsgJson(
  @Json(name = "pta") val privateTunnelAddress: InetNetwork,
  @Json(name = "prk") val privateKey: Key,
  @Json(name = "ked") val keyExpiryDate: Long,
) : VpnMsgJson(VpnMsgType.KEY_NOTIFY)
