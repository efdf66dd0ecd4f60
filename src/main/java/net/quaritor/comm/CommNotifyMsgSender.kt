/*
 * Builds a notification message from the device id in the connection settings and passes it to the
 * message sender, returning that sender's result. Without a device id it logs an error and sends
 * nothing.
 */
package net.quaritor.comm

import com.google.common.base.Optional
import com.google.inject.Inject

import net.quaritor.comm.connectionsettings.ConnectionSettings
import net.quaritor.mobicontrol.util.KeyValueString

class CommNotifyMsgSender @Inject constructor(
    private val commMessageSender: CommMessageSender,
    private val connectionSettings: ConnectionSettings,
) {

    /**
     * config defaults to a freshly constructed KeyValueString; false means either the device id
     * was missing or the send failed.
     */
    fun sendNotification(notifyType: NotifyType, config: KeyValueString = KeyValueString()): Boolean {
        val deviceId: Optional<String> = connectionSettings.deviceId
        if (deviceId.isPresent) {
            val msg = CommNotifyMsg(deviceId.get(), config, notifyType)
            LOGGER.debug("sending CommNotifyMsg: {}", notifyType)
            return commMessageSender.sendMessage(msg)
        } else {
            LOGGER.error("failed to get DeviceID from connection settings")
            return false
        }
    }
}
