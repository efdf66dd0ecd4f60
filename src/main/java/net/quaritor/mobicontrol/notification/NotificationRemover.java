package net.quaritor.mobicontrol.notification;

import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Removes posted notifications, either one by its message key or all that belong to one pending
 * action type.
 */
public interface NotificationRemover {
    void removeNotification(String messageKey);

    /**
     * @param type : Type of pending action whose notifications are removed
     */
    void removeAllNotificationsByType(PendingActionType type);
}
