/*
 * Turns email-account messages on the bus into create, update or delete callbacks for subclasses.
 * A sender builds the message with addonMessage, which packs the email, container id and section
 * under the EXTRA keys. receive unpacks those same keys into an EmailAddonAccountInfo and chooses
 * the callback by the message's action. The class annotation subscribes it to
 * EMAIL_ACCOUNT_ACTION.
 */
package net.quaritor.mobicontrol.email.popimap;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.StringUtils;

@Subscribe(@To(EmailAccountAddon.EMAIL_ACCOUNT_ACTION))
public abstract class EmailAccountAddon implements MessageListener {

    /**
     * Used both as the subscribed destination and as the destination addonMessage sets, so both
     * sides stay matched only through this constant.
     */
    public static final String EMAIL_ACCOUNT_ACTION = "net.quaritor.mobicontrol.EMAIL_ACCOUNT";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_CONTAINER_ID = "container";
    public static final String EXTRA_SECTION = "section";

    /**
     * Action names that receive compares against; a message carrying any other action is unpacked
     * but reaches no callback.
     */
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";

    /**
     * Immutable holder for the three extras of one message, handed to whichever callback receive
     * picks.
     */
    public static final class EmailAddonAccountInfo {
        private final String emailAddress;
        private final String containerId;
        private final String section;

        public EmailAddonAccountInfo(final String section, final String emailAddress, final String containerId) {
            this.section = section;
            this.emailAddress = emailAddress;
            this.containerId = containerId;
        }

        public String getEmailAddress() {
            return emailAddress;
        }
        
        public String getContainerId() {
            return containerId;
        }

        public String getSection() {
            // When the container id is empty, the plain section is returned; otherwise StorageKey
            // builds a key from the section with the container id as suffix, so the same section
            // yields distinct keys per container.
            return StringUtils.isEmpty(containerId) ? section : StorageKey.forSection(section).withSuffix(containerId).toString();
        }
    }

    /**
     * The action should be one of the ACTION_ constants for receive to dispatch it.
     */
    public static Message addonMessage(String action, String section, String email, String containerId) {
        MessageData messageData = new MessageData();
        messageData.putString(EXTRA_EMAIL, email);
        messageData.putString(EXTRA_CONTAINER_ID, containerId);
        messageData.putString(EXTRA_SECTION, section);
        return new Message(EMAIL_ACCOUNT_ACTION, action, messageData);
    }

    @Override
    public void receive(Message message) {
        // Messages for any other destination are ignored without reading their data.
        if (message.isSameDestination(EMAIL_ACCOUNT_ACTION)) {
            String emailAddress = message.getExtraData().getString(EXTRA_EMAIL);
            String containerId = message.getExtraData().getString(EXTRA_CONTAINER_ID);
            String section = message.getExtraData().getString(EXTRA_SECTION);
            EmailAddonAccountInfo info = new EmailAddonAccountInfo(section, emailAddress, containerId);
            if (message.isSameAction(ACTION_CREATE)) {
                onAccountCreated(info);
            } else if (message.isSameAction(ACTION_UPDATE)) {
                onAccountModified(info);
            } else if (message.isSameAction(ACTION_DELETE)) {
                onAccountDeleted(info);
            }
        }
    }

    protected abstract void onAccountCreated(EmailAddonAccountInfo info);
    protected abstract void onAccountModified(EmailAddonAccountInfo info);
    protected abstract void onAccountDeleted(EmailAddonAccountInfo info);

}
