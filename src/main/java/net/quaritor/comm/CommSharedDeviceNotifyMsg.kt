/*
 * Carries a notification of type 32 about a shared device, holding a notify type, a device id and
 * a key-value config. The constructor seeds config with the message pair, a fixed type of 2 and
 * the event code. serialize and deserialize move the three fields in the same order: notify type,
 * device id, then the serialized config.
 */
package net.quaritor.comm

import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.util.KeyValueString
import java.io.IOException

class CommSharedDeviceNotifyMsg(
    messageKey: String?,
    message: String?,
    private var deviceId: String,
    messageType: McEvent,
    private var notifyType: NotifyType
) : CommMsgBase(32) {

    val config: KeyValueString = KeyValueString()

    override fun toString(): String {
        return "CommSharedDeviceNotifyMsg"
    }

    @Throws(IOException::class)
    override fun serialize(buffer: SotiDataBuffer): Boolean {
        buffer.writeInt(notifyType.toInt())
        buffer.writeString(deviceId)
        val serializedData = config.serialize()
        buffer.writeString(serializedData)
        return true
    }

    @Throws(IOException::class)
    override fun deserialize(buffer: SotiDataBuffer): Boolean {
        notifyType = NotifyType.fromInt(buffer.readInt())
        deviceId = buffer.readString()
        config.deserialize(buffer.readString())
        return true
    }

    companion object {
        private const val DEFAULT_TYPE = 2
    }

    /**
     * This block works only because config is declared above it; Kotlin runs property initializers
     * and init blocks in declaration order.
     */
    init {
        config.addString(messageKey, message)
        config.addInt("type", DEFAULT_TYPE)
        config.addInt("event", messageType.toInt())
    }
}
