/*
 * Reads payload ids from key-value data and falls back to the given source for each missing key.
 * With neither present, the type id becomes -1 and the payload id null.
 */
package net.quaritor.mobicontrol.processor

import net.quaritor.mobicontrol.util.KeyValueString

class KeyValuePayloadIdSource @JvmOverloads constructor(data: KeyValueString, fallback: PayloadIdSource? = null) : PayloadIdSource {
    override val payloadTypeId: Int = data.getInt("PayloadTypeId") ?: fallback?.payloadTypeId ?: -1

    override val payloadId: String? = data.getString("PayloadId") ?: fallback?.payloadId
}
