package net.quaritor.mobicontrol.processor

/**
 * Holds a fixed payload type id and an optional payload id, which defaults to null.
 */
class DefaultPayloadIdSource @JvmOverloads constructor(override val payloadTypeId: Int, override val payloadId: String? = null) : PayloadIdSource
