/*
 * Builds the pending action and its message for Exchange-style accounts, GMAIL included. The
 * action's title and description come from system strings, and the account's own id becomes the
 * action id. The message carries the account object itself. The base class later finds this action
 * by that id for enabling, status checks and refresh.
 */
package net.quaritor.mobicontrol.email.common.notification;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.email.EmailAccount;
import net.quaritor.mobicontrol.email.common.EmailConstants;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.email.exchange.configuration.NamedEmailAccount;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.StringUtils;

class ExchangePolicyNotificationManager extends BaseEmailNotificationManager {
    private final StringRetriever stringRetriever;

    public ExchangePolicyNotificationManager(final PendingActionManager pendingActionManager, final StringRetriever stringRetriever) {
        super(pendingActionManager);
        this.stringRetriever = stringRetriever;
    }

    /**
     * The item must be a NamedEmailAccount, since it is cast without a check.
     */
    @Override
    protected PendingAction createPendingAction(final EmailAccount item) {
        Message message = createPendingMessage(item);

        // Exchange extended format
        NamedEmailAccount easAccount = (NamedEmailAccount) item;

        // With an empty display name, a generic unknown-name string is used. Otherwise the display
        // name is formatted into a second system string. This text is used only when the email
        // address is empty.
        String displayEmail =
                (StringUtils.isEmpty(easAccount.getDisplayName()) ? stringRetriever
                        .getSystemString(SystemString.EXCHANGE_DESC_EMAIL_NAME_UNKNOWN) :
                        stringRetriever.getSystemString(SystemString.EXCHANGE_DESC_EMAIL_UNKNOWN, easAccount.getDisplayName()));

        // Fall back to the display name description when the email address is empty
        String emailAddress = (!StringUtils.isEmpty(easAccount.getEmailAddress()) ? easAccount.getEmailAddress() : displayEmail);

        // The description is the policy text, a space, the address text and the id in braces. For
        // example, address A and id 7 give a text ending in " A{7}". The type comes from getType,
        // so a GMAIL account files under EAS_GMAIL.
        PendingAction pendingAction = new PendingAction(getType(item.getType()), stringRetriever
                .getSystemString(SystemString.PENDING_EAS_POLICY), stringRetriever.getSystemString(SystemString.PENDING_EAS_POLICY_DESCR) + " " +
                emailAddress + "{" + easAccount.getId() + "}", message);
        // Giving the action the account id is what lets setEnabledNotification,
        // isEnabledNotification and refreshNotification locate it by id.
        pendingAction.setId(easAccount.getId());
        return pendingAction;
    }

    /**
     * The account object goes under EAS_IDENT and the processor destination name under
     * NOTIFY_IDENT. The message is addressed to the EAS pending-action destination with the action
     * "apply".
     */
    @Override
    protected Message createPendingMessage(final Object email) {
        MessageData md = new MessageData();
        md.put(EmailConstants.EAS_IDENT, email);
        md.putString(EmailConstants.NOTIFY_IDENT, Messages.Destinations.ENTERPRISE_EXCHANGE_PROCESSOR);
        return new Message(Messages.Destinations.PENDING_ACTION_EAS, "apply", md);
    }

    /**
     * Any type other than GMAIL, including null, maps to plain EAS.
     */
    private static PendingActionType getType(final EmailType emailType) {
        return (emailType == EmailType.GMAIL) ? PendingActionType.EAS_GMAIL : PendingActionType.EAS;
    }
}
