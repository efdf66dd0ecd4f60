/*
 * Message whose only payload is an optional string under "someval", typed INTERFACE_DOWN by its
 * base class.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InterfaceDownMsgJson(

    @Json(name = "someval")
    val someVal: String?,

    ) : VpnMsgJson(type = VpnMsgType.INTERFACE_DOWN)
