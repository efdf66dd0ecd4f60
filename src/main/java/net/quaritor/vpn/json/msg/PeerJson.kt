/*
 * Peer with required identifier, other fields optional; persistentKeepalive and preSharedKey lack
 * @Json names, so property names become their JSON keys.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PeerJson(
    @Json(name = "id") val identifier: String,
    @Json(name = "rsr") val allowedIps: Set<String>?,
    @Json(name = "enp") val endpoint: String?,
    val persistentKeepalive: Int?,
    val preSharedKey: String?,
    @Json(name = "puk") val publicKey: String?,
    @Json(name = "pta") val privateAddress: String?,
)
