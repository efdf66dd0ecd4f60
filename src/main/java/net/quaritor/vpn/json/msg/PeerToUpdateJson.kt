package net.quaritor.vpn.json.msg

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JSON representation of a peer to update.
 *
 * Example:
 *
 * ```json
 *   {"id":"Device123","fpuk":"pk"}
 * ```
 *
 * @property identifier what identifier the peer is using ("id").
 * @property futurePublicKey peer's future public key ("fpuk").
 */
@JsonClass(generateAdapter = true)
data class PeerToUpdateJson(
    @Json(name = "id") val identifier: String?,
    @Json(name = "fpuk") val futurePublicKey: String?,
)
