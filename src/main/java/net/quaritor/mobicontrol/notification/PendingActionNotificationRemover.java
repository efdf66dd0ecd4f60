/*
 * Maps both NotificationRemover calls straight onto PendingActionManager deletes and keeps no
 * state of its own.
 */
package net.quaritor.mobicontrol.notification;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * The notifications removed here are pending actions: by id, or all of one type.
 */
public class PendingActionNotificationRemover implements NotificationRemover {
    private final PendingActionManager pendingActionManager;

    @Inject
    public PendingActionNotificationRemover(final PendingActionManager pendingActionManager) {
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public void removeNotification(final String messageKey) {
        // The message key is passed on unchanged as the pending action id.
        pendingActionManager.deleteById(messageKey);
    }

    @Override
    public void removeAllNotificationsByType(final PendingActionType type) {
        pendingActionManager.deleteByType(type);
    }
}
