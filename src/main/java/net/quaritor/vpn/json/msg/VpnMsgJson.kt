package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json

/**
 * Base JSON message class. JSON representation of a messages passed
 * between the VPN service and managed service.
 */
sealed class VpnMsgJson(type: VpnMsgType) {
    /**
     * VPN JSON message name, set to SOTI_VPN.
     */
    val name = "SOTI_VPN"

    /**
     * Message type, serialized as the "t" field.
     */
    @Json(name = "t")
    var type: VpnMsgType = type
}
