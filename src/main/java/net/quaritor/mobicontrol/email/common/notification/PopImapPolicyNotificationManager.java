/*
 * Builds the pending action and its message for POP/IMAP accounts. The description shows the
 * account address, or a type-specific unknown text when there is none. The action always has type
 * EMAIL and is identified by the account id, so the base class can look it up for enabling, status
 * checks and refresh.
 */
package net.quaritor.mobicontrol.email.common.notification;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.popimap.configuration.AddressableEmailAccount;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.StringUtils;

class PopImapPolicyNotificationManager extends BaseEmailNotificationManager {

    private final StringRetriever stringRetriever;

    public PopImapPolicyNotificationManager(final PendingActionManager pendingActionManager, final StringRetriever stringRetriever) {
        super(pendingActionManager);
        this.stringRetriever = stringRetriever;
    }

    /**
     * The item must be an AddressableEmailAccount, since it is cast without a check.
     */
    @Override
    protected PendingAction createPendingAction(final EmailAccount item) {
        Message message = createPendingMessage(item);
        // Traditional pop3/imap notification
        final EmailType type = item.getType();
        String emailType = type.getDisplayName();
        AddressableEmailAccount popImapEmail = (AddressableEmailAccount) item;

        // With an empty address, the email type's display name is formatted into an
        // unknown-address system string instead.
        String emailAddress =
                (StringUtils.isEmpty(popImapEmail.getAddress()) ? stringRetriever
                        .getSystemString(SystemString.EMAIL_DESC_EMAIL_UNKNOWN, emailType) :
                        popImapEmail.getAddress());

        // The description is the policy text, a space, the address text and the id in braces. For
        // example, address A and id 3 give a text ending in " A{3}".
        PendingAction pendingAction =
                new PendingAction(PendingActionType.EMAIL, stringRetriever
                        .getSystemString(SystemString.PENDING_EMAIL_POLICY), stringRetriever
                        .getSystemString(SystemString.PENDING_EMAIL_POLICY_DESCR) + " " + emailAddress + "{" + popImapEmail.getId() + "}", message);
        // The account id becomes the action id, which the base class matches case-insensitively.
        pendingAction.setId(popImapEmail.getId());
        return pendingAction;
    }

    /**
     * The account object goes under SETTINGS_IDENT rather than the Exchange key. The message is
     * addressed to the email pending-action destination with the action "apply".
     */
    @Override
    protected Message createPendingMessage(final Object email) {
        MessageData md = new MessageData();
        md.put(EmailConstants.SETTINGS_IDENT, email);
        md.putString(EmailConstants.NOTIFY_IDENT, Messages.Destinations.EMAIL_POPIMAP_PROCESSOR);
        return new Message(Messages.Destinations.PENDING_ACTION_EMAIL, "apply", md);
    }
}
