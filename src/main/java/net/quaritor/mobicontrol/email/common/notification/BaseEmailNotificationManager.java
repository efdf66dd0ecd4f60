package net.quaritor.mobicontrol.email.common.notification;

import java.util.List;

import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.BaseNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages pending actions for emails.
 * <p/>
 * When a policy has been enabled, then the pending action has the priority of its type.
 * <p/>
 * When a policy has been disabled, then the pending action of the same account id has a negative priority.
 */
abstract class BaseEmailNotificationManager extends BaseNotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseEmailNotificationManager.class);

    protected BaseEmailNotificationManager(final PendingActionManager pendingActionManager) {
        super(pendingActionManager);
    }

    /**
     * @param type - type of the pending actions to be listed.
     */
    public List<PendingAction> enumEmailPendingActions(final PendingActionType type) {
        return getPendingActionManager().getPendingActionsByType(type);
    }

    /**
     * @param notificationId - id of the account to set status for.
     */
    public void setEnabledNotification(final String notificationId, final PendingActionType type, final boolean enabled) {
        // Only the first action whose id matches, ignoring case, is changed; with no match nothing
        // happens. Enabling restores the type's priority, disabling sets -1, which
        // isEnabledNotification reads as disabled.
        List<PendingAction> pendingActions = getPendingActionManager().getPendingActions();
        for (PendingAction existing : pendingActions) {
            if (existing.getId().equalsIgnoreCase(notificationId)) {
                if (enabled) {
                    // enabled
                    existing.modifyPriority(type.getPriority());
                    LOGGER.warn("--> Enabled pending action for Account {id={}}\n\t{}", notificationId, existing);
                } else {
                    // disabled
                    existing.modifyPriority(-1);
                    LOGGER.warn("--> Disabled pending action for Account {id={}}\n\t{}", notificationId, existing);
                }

                // notify changes
                refreshNotification(existing);
                // The action was changed in place; the refresh above deletes and re-adds it so the
                // manager records the new priority. Later actions with the same id stay untouched.
                break;
            }
        }
    }

    /**
     * @param notificationId - id of the account to check priority for.
     */
    public boolean isEnabledNotification(final String notificationId) {
        // Only the first id match, ignoring case, decides: priority 0 or above counts as enabled.
        // A negative priority or no match at all gives false.
        List<PendingAction> pendingActions = getPendingActionManager().getPendingActions();
        for (PendingAction existing : pendingActions) {
            if (existing.getId().equalsIgnoreCase(notificationId)) {
                if (existing.getPriority() >= 0) {
                    // Notification is not in "remove" state.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public void addNotification(final EmailAccount item) {
        getPendingActionManager().add(createPendingAction(item));
    }

    public void addNotification(final PendingAction action) {
        getPendingActionManager().add(action);
    }

    /**
     * Refreshes notification pointed by action: the notification with the same id is deleted and the action is added again.
     *
     * @param action - new notification parameters.
     */
    public void refreshNotification(final PendingAction action) {
        // Deleting first keeps the re-added action from being removed by the same id.
        getPendingActionManager().deleteById(action.getId());
        getPendingActionManager().add(action);
    }

    /**
     * Implementations set the action id to the account id, since enable, check and refresh all
     * find actions by id.
     */
    protected abstract PendingAction createPendingAction(EmailAccount item);

    protected abstract Message createPendingMessage(Object email);
}
