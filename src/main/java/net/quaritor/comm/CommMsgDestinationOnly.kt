package net.quaritor.comm

import java.io.IOException
import kotlin.properties.Delegates
import net.quaritor.comm.misc.SotiDataBuffer

/**
 * This class represent message for communication with MUX models that only provides destination as
 * [mutiplexed] field
 *
 * structure:
 *  [payloadType:short] -- defines how to interpret payload
 *  [destination:string] -- destination address (e.g. 'coal=device:coas=device1')
 */
class CommMsgDestinationOnly(type: Int) : CommMsgDestinationBase(type) {
    var payloadType by Delegates.notNull<Short>()

    @Throws(IOException::class)
    override fun serialize(buffer: SotiDataBuffer): Boolean {
        buffer.writeShort(payloadType.toInt())
        buffer.writeString(destination)
        return true
    }

    @Throws(IOException::class)
    override fun deserialize(buffer: SotiDataBuffer): Boolean {
        payloadType = buffer.readShort()
        destination = buffer.readString()
        return true
    }

    override fun toString(): String {
        return "CommMsgDestinationOnly(destination='$destination')"
    }
}
