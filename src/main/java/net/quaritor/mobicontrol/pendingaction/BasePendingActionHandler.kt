package net.quaritor.mobicontrol.pendingaction

import net.quaritor.mobicontrol.Messages
import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.notification.NotificationMessageBuilder
import net.quaritor.mobicontrol.notification.NotificationMessageManager

/**
 * Implements various handling of pending actions base on the current
 * active agent mode.
 */
abstract class BasePendingActionHandler(
    private val messageBus: MessageBus,
    private val adminModeManager: AdminModeManager,
    private val deviceAdministrationManager: DeviceAdministrationManager,
    private val notificationMessageManager: NotificationMessageManager
) : PendingActionHandler {

    /**
     * Show and cancel both lock this handler, so a publish and a cancel of the shared notification
     * id never interleave.
     */
    @Synchronized
    override fun showPendingActionNotification(pendingActions: List<PendingAction>, shouldBuzz: (PendingAction) -> Boolean,
                                               refreshing: Boolean) {
        // Admin mode and device administration both have to be active for the message bus path. If
        // either one is off, a notification is published.
        if (isInUserMode()) {
            val builder = getNotificationBuilder()
                .withId(PENDING_ACTION_NOTIFICATION_ID)
                .withTitle(getNotificationTitle(pendingActions.size))
                .withEmptyMessage()
            // Sound is skipped only on a refresh of a non-empty list in which some action's
            // shouldBuzz is false. For example, a refresh with two actions where only one buzzes
            // stays silent. A first show, or a refresh of an empty list, always sounds and
            // vibrates.
            val skipSound = refreshing && pendingActions.isNotEmpty() && !pendingActions.all(shouldBuzz)
            if (!skipSound) {
                builder.shouldSound()
                builder.shouldVibrate()
            }
            notificationMessageManager.publish(builder.build())
        } else {
            // when in admin mode with device administration active, update the message bus to indicate to the
            // user that there are pending actions that needs to be performed
            messageBus.sendMessageAsync(Message.forDestination(Messages.Destinations.PENDING_ACTION_NOTIFICATION));
        }
    }

    @Synchronized
    override fun cancelPendingActionNotification() {
        // Cancelling also posts the PENDING_ACTION bus message, so bus listeners learn of the
        // change even when no notification was shown.
        notificationMessageManager.cancel(PENDING_ACTION_NOTIFICATION_ID)
        // updating Messagebus to indicate any cancelled pending actions
        messageBus.sendMessageAsync(Message.forDestination(Messages.Destinations.PENDING_ACTION_NOTIFICATION))
    }

    /**
     * When the agent is not in admin mode or device administration is inactive
     * @return true if not in admin mode or device administration is inactive
     * false otherwise - admin mode and device administration is active
     */
    protected fun isInUserMode(): Boolean {
        return !adminModeManager.isAdminMode || !deviceAdministrationManager.isAdminActive
    }

    /**
     * @return A notification message builder.
     */
    protected abstract fun getNotificationBuilder(): NotificationMessageBuilder

    /**
     * @return A notification title.
     */
    protected abstract fun getNotificationTitle(pendingActionsSize: Int): String?

    companion object {
        // One fixed id means each publish replaces the previous pending action notification, and
        // cancel removes it.
        private const val PENDING_ACTION_NOTIFICATION_ID = 412304792
    }
}
