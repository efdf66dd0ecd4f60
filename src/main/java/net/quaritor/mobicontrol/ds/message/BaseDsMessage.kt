/*
 * Wraps a log text with its event type and level, and converts it either into a message-bus
 * event-log message or a CommNotifyMsg for a given device.
 */
package net.quaritor.mobicontrol.ds.message

import net.quaritor.comm.CommNotifyMsg
import net.quaritor.comm.McEvent
import net.quaritor.comm.NotifyType
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageData

open class BaseDsMessage(
        val message: String?,
        private val messageType: McEvent,
        val logLevel: LogLevel
) : ServerMessage {

    override fun toBusMessage(): Message {
        val data = MessageData()
        // Stores the whole object, not just its text, under the key message.
        data["message"] = this
        return Message("net.quaritor.mobicontrol.dsNotification.event_log", "", data)
    }

    override fun getMcEventType(): McEvent = messageType

    override fun toNotifyMessage(deviceId: String): CommNotifyMsg =
            CommNotifyMsg(message, deviceId, messageType, NotifyType.EVENT_LOG, logLevel.toInt())
}
