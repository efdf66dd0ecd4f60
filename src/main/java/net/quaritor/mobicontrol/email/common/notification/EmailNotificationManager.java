/*
 * Routes each email notification call to one of two pending-action managers that share one
 * PendingActionManager, chosen from the EmailNotifType. Removal goes through a separate
 * NotificationRemover rather than those managers. Orphan cleanup joins the two: it lists the
 * pending actions of one type, then removes through the remover each one whose id no longer
 * matches a known account.
 */
package net.quaritor.mobicontrol.email.common.notification;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.notification.NotificationRemover;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.strings.StringRetriever;

/**
 * Dispatches email notifications to the POP/IMAP or the Exchange notification manager depending on the notification type.
 */
public class EmailNotificationManager {
    public static final String EXTRAS_NOTIFICATION_REMOVE = "emailSettingsId";

    private final NotificationRemover notificationRemover;
    private final PopImapPolicyNotificationManager piManager;
    private final ExchangePolicyNotificationManager enManager;

    /**
     * Both sub-managers are built over the same PendingActionManager, so they read and change a
     * single shared list of pending actions.
     */
    @Inject
    public EmailNotificationManager(final PendingActionManager pendingActionManager, final NotificationRemover notificationRemover,
            final StringRetriever stringRetriever) {
        this.notificationRemover = notificationRemover;
        piManager = new PopImapPolicyNotificationManager(pendingActionManager, stringRetriever);
        enManager = new ExchangePolicyNotificationManager(pendingActionManager, stringRetriever);
    }

    /**
     * Only POP_IMAP selects the POP/IMAP manager. EXCHANGE, GMAIL, GMAIL_START and
     * GMAIL_START_REMOVAL all select the Exchange manager.
     */
    protected BaseEmailNotificationManager getManager(final EmailNotifType type) {
        return (type == EmailNotifType.POP_IMAP) ? piManager : enManager;
    }

    /**
     * Filters by the enum's own pending action type, so GMAIL lists only EAS_GMAIL actions and not
     * EAS ones.
     */
    public List<PendingAction> listEmailPendingActions(final EmailNotifType type) {
        return getManager(type).enumEmailPendingActions(type.getPendingActionType());
    }

    /**
     * @param notificationId - id of the account to set status for.
     */
    public void setEnabledNotification(final String notificationId, final EmailNotifType type, final boolean enabled) {
        // The pending action type is passed down so that enabling resets the matching action to
        // that type's priority.
        getManager(type).setEnabledNotification(notificationId, type.getPendingActionType(), enabled);
    }

    /**
     * Removes notification with {@code notificationId}.
     *
     * @param notificationId - id of the notification to remove.
     */
    public void removeNotification(final String notificationId) {
        notificationRemover.removeNotification(notificationId);
    }

    /**
     * Adds new notification.
     *
     * @param item - item to add.
     */
    public void addNotification(final EmailNotifType type, final EmailAccount item) {
        getManager(type).addNotification(item);
    }

    /**
     * Adds new notification.
     *
     * @param action - action to add.
     */
    public void addNotification(final EmailNotifType type, final PendingAction action) {
        getManager(type).addNotification(action);
    }

    /**
     * Removes all notifications by type.
     */
    public void removeAllNotifications(final EmailNotifType type) {
        notificationRemover.removeAllNotificationsByType(type.getPendingActionType());
    }

    /**
     * For each pending action of the type, checks whether its account is still in knownAccounts
     * and removes the notification if not. POP_IMAP looks the id up as a map key. The Exchange
     * family scans the map values instead. GMAIL_START_REMOVAL reaches the default branch and
     * throws, but only when at least one such action exists, because the switch runs inside the
     * loop.
     */
    public void removeOrphanNotifications(final EmailNotifType type, final Map<String, EmailAccount> knownAccounts) {
        final List<PendingAction> pendingActions = getManager(type).enumEmailPendingActions(type.getPendingActionType());
        for (PendingAction pending : pendingActions) {
            String notificationId = null;
            Object existingID = null;
            switch (type) {
                case EXCHANGE:
                case GMAIL:
                case GMAIL_START:
                    notificationId = pending.getId();
                    existingID = findEasAccountSettings(notificationId, knownAccounts.values());
                    break;
                case POP_IMAP:
                    notificationId = pending.getId();
                    existingID = knownAccounts.get(notificationId);
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognized email notification type: " + type);
            }

            // A notification is removed only when it has an id and no known account matched that
            // id.
            if ((notificationId != null) && (existingID == null)) {
                // cancel the pending action for removed account
                notificationRemover.removeNotification(notificationId);
            }
        }
    }

    /**
     * Every value is cast to BaseExchangeAccount, so the map passed for Exchange-family types must
     * hold only such accounts, or a ClassCastException is thrown. Ids are compared exactly and
     * case-sensitively, and the first match wins.
     */
    private static BaseExchangeAccount findEasAccountSettings(final String id, final Collection<EmailAccount> accounts) {
        for (EmailAccount acc : accounts) {
            BaseExchangeAccount easAcc = (BaseExchangeAccount) acc;
            if (easAcc.getId().equals(id)) {
                return easAcc;
            }
        }
        return null;
    }
}
