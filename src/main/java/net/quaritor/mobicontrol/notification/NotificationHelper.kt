/*
 * Holds the identifiers for the view-notifications action and its extras, and recognises the URIs
 * that open the notifications view.
 */
package net.quaritor.mobicontrol.notification

import kotlin.jvm.JvmStatic

object NotificationHelper {
    const val VIEW_NOTIFICATIONS_ACTION_FULL = "net.quaritor.mobicontrol.VIEW_NOTIFICATIONS"

    private const val VIEW_NOTIFICATIONS_ACTION_SHORT = "VIEW_NOTIFICATIONS"

    private const val VIEW_NOTIFICATIONS_LAUNCH_FULL = "net.quaritor.mobicontrol.androidwork/net.quaritor.mobicontrol.lockdown.notification.NotificationActivity"

    const val VIEW_NOTIFICATIONS_IS_ERROR = "is_error"

    const val VIEW_NOTIFICATIONS_ERROR_MESSAGE = "error_message"

    @JvmStatic
    fun isViewNotificationsUri(uri: String): Boolean {
        return ("action://$VIEW_NOTIFICATIONS_ACTION_FULL".equals(uri, true)
                || "action://$VIEW_NOTIFICATIONS_ACTION_SHORT".equals(uri, true)
                || "launch://$VIEW_NOTIFICATIONS_LAUNCH_FULL".equals(uri, true))
    }


}
