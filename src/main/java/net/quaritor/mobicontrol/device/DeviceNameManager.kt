/*
 * Applies a device rename: strips surrounding quotes, stores the name in ConnectionSettings and
 * notifies the message bus. A name-changed message goes out only when the stored name differs, but
 * device info is resent on every accepted rename.
 */
package net.quaritor.mobicontrol.device

import com.google.inject.Inject
import net.quaritor.comm.connectionsettings.ConnectionSettings
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.Senders
import net.quaritor.mobicontrol.service.ServiceCommand
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val LOGGER: Logger = LoggerFactory.getLogger(DeviceNameManager::class.java)

class DeviceNameManager @Inject constructor(
    private val storage: ConnectionSettings,
    private val messageBus: MessageBus
) {

    fun rename(newName: String): Boolean {
        // Quotes come off only as a pair, so a name wrapped in double quotes loses them but one
        // with a lone leading quote keeps it.
        val unquotedName = newName.removeSurrounding("\"")
        // A name empty after unquoting is rejected: nothing is stored or sent and false is
        // returned.
        val requestSuccessful = unquotedName.isNotEmpty()

        LOGGER.info("Renaming device to: '{}'", unquotedName)

        if (requestSuccessful) {
            // An absent stored name counts as empty, so the first naming always registers as a
            // change.
            val prevName = storage.deviceName.or("")
            storage.setDeviceName(unquotedName)
            val nameChanged = prevName != unquotedName
            if (nameChanged) {
                // message that device name has changed
                messageBus.sendMessageSilently(
                    Message.forDestination("net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED"),
                    Senders.continueOnFailure()
                )
            }
            // sending deviceinfo at the end of processing, to supply info to server
            // about device's new name.
            messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICEINFO.asMessage())
        }

        return requestSuccessful
    }
}
