/*
 * Gives a payload's numeric type id and an optional string id.
 */
package net.quaritor.mobicontrol.processor

interface PayloadIdSource {
    val payloadTypeId: Int
    val payloadId: String?
}
