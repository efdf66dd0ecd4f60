/*
 * Message carrying optional app, DNS and SSID string lists plus a required list of hub peers,
 * typed INTERFACE_UP by its base class.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.wireguard.config.PeerImpl

@JsonClass(generateAdapter = true)

data class InterfaceUpMsgJson(

    @Json(name = "apps")
    val apps: List<String>?,

    @Json(name = "dns")
    val dns: List<String>?,

    @Json(name = "hubs")
    val hubs: List<PeerImpl>,

    @Json(name = "ssids")
    val ssids: List<String>?,

) : VpnMsgJson(type = VpnMsgType.INTERFACE_UP)
