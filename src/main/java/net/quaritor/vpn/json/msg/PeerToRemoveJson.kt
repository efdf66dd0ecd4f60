/*
 * Identifies a peer to remove by identifier, public key, or both; either may be null.
 */
package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PeerToRemoveJson(@Json(name = "id") val identifier: String?,
                            @Json(name = "puk") val publicKey: String?)
