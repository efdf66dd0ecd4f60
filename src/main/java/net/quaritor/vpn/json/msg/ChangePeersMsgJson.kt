/*
 * Carries three optional lists of peer changes (to add, remove and update) under short JSON keys;
 * the base class fixes the message type to CHANGE_PEERS.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.wireguard.config.PeerImpl
import com.wireguard.config.PeerToRemove
import com.wireguard.config.PeerToUpdate

@JsonClass(generateAdapter = true)
data class ChangePeersMsgJson(

    @Json(name = "peta")
    val peersToAdd: List<PeerImpl>?,

    @Json(name = "petr")
    val peersToRemove: List<PeerToRemove>?,

    @Json(name = "petu")
    val peersToUpdate: List<PeerToUpdate>?,

) : VpnMsgJson(type = VpnMsgType.CHANGE_PEERS)
