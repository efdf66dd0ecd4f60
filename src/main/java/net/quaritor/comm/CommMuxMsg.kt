/*
 * Carries a typed payload to a named destination. It is written and read as a short type code,
 * then the destination string, then a blob, and serialize and deserialize must keep that same
 * order. The header constructor builds the message from a header that has already been read, and
 * deserialize then fills the body fields.
 */
package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer

class CommMuxMsg : CommMsgDestinationBase {
    /**
     * Both lateinit fields must be set, either directly or by deserialize, before serialize or
     * toString runs, or reading them throws.
     */
    lateinit var payloadType: CommMuxPayloadType
    lateinit var payload: ByteArray

    constructor() : super(251)

    constructor(header: CommMsgBase.CommMsgHeader) : super(header)

    override fun serialize(buffer: SotiDataBuffer): Boolean {
        buffer.writeShort(payloadType.value.toInt())
        buffer.writeString(destination)
        buffer.writeBlob(payload)
        return true
    }

    override fun deserialize(buffer: SotiDataBuffer): Boolean {
        this.payloadType = CommMuxPayloadType.fromShort(buffer.readShort())
        this.destination = buffer.readString()
        this.payload = buffer.readBlob()
        return true
    }

    override fun toString(): String {
        return "CommMuxMsg(" +
                "payloadType=$payloadType, " +
                "destination='$destination', " +
                "payload=${payload.contentToString()})"
    }
}
