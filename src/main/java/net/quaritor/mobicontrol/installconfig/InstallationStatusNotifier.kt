/*
 * Publishes installation status changes on the message bus, but only while a feature toggle from
 * ScriptParser is enabled. The boolean overload maps true to SUCCESS and false to FAILURE, then
 * delegates to the status overload. That overload logs the event, puts the type, id and status
 * into a MessageData under the companion keys, and sends it asynchronously.
 */
package net.quaritor.mobicontrol.installconfig

import com.google.inject.Inject
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.MessageData
import net.quaritor.mobicontrol.script.ScriptParser
import net.quaritor.mobicontrol.toggle.ToggleRouter
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class InstallationStatusNotifier @Inject constructor(
        private val messageBus: MessageBus,
        private val toggleRouter: ToggleRouter) {

    fun send(type: InstallationType, id: String?, result: Boolean) =
        send(type, id, if (result) InstallationStatus.SUCCESS else InstallationStatus.FAILURE)

    fun send(type: InstallationType, id: String?, status: InstallationStatus) {
        if (toggleRouter.isEnabled(ScriptParser.MC_199183_TOGGLE_ID)) {
            LOGGER.debug("sending INSTALLATION_STATUS_CHANGED with type={}, id=\"{}\", status={}", type, id, status)
            val data = MessageData()
            with(data) {
                // Type and status go out as enum ordinals, not names, so receivers decode them by
                // position, and reordering InstallationType or InstallationStatus would change
                // every value sent.
                putInt(TYPE, type.ordinal)
                putString(ID, id)
                putInt(STATUS, status.ordinal)
            }
            messageBus.sendMessageAsync(Message("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED", null, data))
        }
    }

    companion object {
        const val TYPE = "type"
        const val ID = "ID"
        const val STATUS = "status"

        private val LOGGER: Logger = LoggerFactory.getLogger(InstallationStatusNotifier::class.java)
    }
}
