/*
 * Turns a logout reason into a server notification in two steps. updateLogoutMessage stores the
 * reason in SharedDeviceSettingsStorage and posts a message to SHARED_DEVICE_LOGOUT. The
 * subscribed sendLogoutMessage then reads the stored reason back and sends it under Reason as an
 * agent-initiated logout notification. The reason is cleared only when sendNotification returns
 * true, so it stays stored after a failed send. For Azure SSO, a logged_out status message is also
 * posted after a successful send.
 */
package net.quaritor.mobicontrol.shareddevice

import com.google.inject.Inject
import net.quaritor.comm.CommNotifyMsgSender
import net.quaritor.comm.NotifyType
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.util.KeyValueString
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Subscriber
class SharedDeviceLogoutHelper
@Inject
constructor(
    private val commNotifyMsgSender: CommNotifyMsgSender,
    val messageBus: MessageBus,
    private val sharedDeviceSettingsStorage: SharedDeviceSettingsStorage,
    private val sharedDeviceManager: SharedDeviceManager
) {

    enum class SharedDeviceLogoutEvent(val reason: String) {
        CHARGING_INITIATED("SharedDeviceChargingInitiated"),
        USER_LOGOUT("SharedDeviceUserInitiated"),
        TIMEOUT_LOGOUT("SharedDeviceInactivity"),
        PIN_PAGE_RESTART("SharedDevicePinPageRestart"),
        PIN_PAGE_TIMEOUT("SharedDevicePinPageTimeout")
    }

    fun updateLogoutMessage(event: SharedDeviceLogoutEvent) {
        // The reason is stored before the message is posted because the subscriber reads it from
        // storage, not from the message.
        sharedDeviceSettingsStorage.setLogoutReason(event.reason)
        LOGGER.debug("Sending shared device logout message")
        messageBus.sendMessage(Message.forDestination(SharedDeviceMessages.Destinations.SHARED_DEVICE_LOGOUT))
    }

    // Runs on the logout message that updateLogoutMessage sends.
    @Subscribe(To(SharedDeviceMessages.Destinations.SHARED_DEVICE_LOGOUT))
    fun sendLogoutMessage() {
        val loggedOutValues = KeyValueString()
        loggedOutValues.addString(KEY_REASON, sharedDeviceSettingsStorage.logoutReason)

        if (commNotifyMsgSender.sendNotification(NotifyType.AGENT_INITIATED_LOGOUT_NOTIFY, loggedOutValues)) {
            if (sharedDeviceManager.isSsoTypeAzure) {
                LOGGER.debug("Logging out the Azure user")
                // Sent silently, and only after the server notification has succeeded.
                messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.multiuser.user_login_status_changed", "logged_out"))
            }
            sharedDeviceSettingsStorage.clearLogoutReason()
        } else {
            LOGGER.error("failed to send logout notification message to server")
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(SharedDeviceLogoutHelper::class.java)
        const val KEY_REASON = "Reason"
    }
}
