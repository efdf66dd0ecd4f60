/*
 * Turns MessageBoxParams into stored message-center entries and modal dialogs. Each notify path
 * reads the lock state once, posts an urgency-based notification, builds a MessageEntryItem and
 * stores it, then uses the returned id to open the dialog when the screen is unlocked. When the
 * screen is locked, the entry is stored unread and any listener is parked in the registry under
 * that id. Dismissal deletes the stored entry and announces it on the message bus.
 */
package net.quaritor.mobicontrol.messagebox;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.appcontrol.LockScreen;
import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListenerRegistry;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.messagecenter.MessageCenterStorage;
import net.quaritor.mobicontrol.modalactivity.DialogActivityFactory;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;
import net.quaritor.mobicontrol.script.command.MessageBoxNotificationProcessor;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.SingleUseRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic version of messageBoxManager.
 */
public class GenericMessageBoxManager implements MessageBoxManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericMessageBoxManager.class);
    private final MessageCenterStorage messageCenterStorage;
    private final LockScreen lockScreen;
    private final MessageBoxNotificationProcessor notificationProcessor;
    private final DialogActivityFactory dialogActivityFactory;
    /**
     * Holds listeners for messages stored while the screen was locked, keyed by the stored message
     * id.
     */
    private final SingleUseRegistry<MessageBoxListener> messageBoxListenerRegistry;
    private final MessageBus messageBus;

    @Inject
    public GenericMessageBoxManager(final MessageCenterStorage messageCenterStorage, final LockScreen lockScreen,
                                    final MessageBoxNotificationProcessor notificationProcessor,
                                    final DialogActivityFactory dialogActivityFactory,
                                    @MessageBoxListenerRegistry final SingleUseRegistry messageBoxListenerRegistry, MessageBus messageBus) {
        this.messageCenterStorage = messageCenterStorage;
        this.lockScreen = lockScreen;
        this.notificationProcessor = notificationProcessor;
        this.dialogActivityFactory = dialogActivityFactory;
        this.messageBoxListenerRegistry = messageBoxListenerRegistry;
        this.messageBus = messageBus;
    }

    @Override
    public String notifyMessage(MessageBoxParams params) {
        LOGGER.debug("Sending message box: {}", params);

        // Read once so that the stored read flag and the decision to show the dialog always agree;
        // for example, a locked screen gives an unread entry and no dialog.
        boolean isUnlocked = lockScreen.isUnlocked();
        String id = processMessage(params, isUnlocked);
        if (isUnlocked) {
            showMessage(params, id);
        }
        return id;
    }

    @Override
    public ModalActivityDialog showMessageDirectly(MessageBoxParams params) {
        // Skips the urgency notification that processMessage posts and opens the dialog whatever
        // the lock state is; the lock state here only sets the stored read flag.
        MessageEntryItem item = getMessageEntryItem(params, lockScreen.isUnlocked());
        String id = addMessageToMessageCenter(item);
        return showMessage(params, id);
    }

    @Override
    public String notifyMessageWithListener(MessageBoxParams params, MessageBoxListener listener) {
        LOGGER.debug("Sending message box: {}", params);

        boolean isUnlocked = lockScreen.isUnlocked();
        String id = processMessage(params, isUnlocked);
        if (isUnlocked) {
            showMessageWithListener(params, listener, id);
            return id;
        } else {
            // With no dialog opened, the listener has nothing to attach to, so it is kept under
            // the same id the entry was stored with.
            messageBoxListenerRegistry.add(id, listener);
            return id;
        }
    }

    @Override
    public String addMessageToMessageCenter(final MessageEntryItem item) {
        // Storage assigns a random UUID when the item's id is empty, then returns the id it wrote,
        // which replaces any row with that id.
        return messageCenterStorage.store(item);
    }

    @Override
    public ModalActivityDialog showMessage(MessageBoxParams params, final String id) {
        return dialogActivityFactory.createFromParams(params, id);
    }

    @Override
    public void showMessageWithListener(MessageBoxParams params, MessageBoxListener listener, String id) {
        dialogActivityFactory.createFromParamsWithListener(params, listener, id);
    }

    /**
     * Notification first, then storage; the returned id is the key used afterwards for the dialog,
     * the listener registry and dismissal.
     */
    private String processMessage(MessageBoxParams params, boolean isUnlocked) {

        notificationProcessor.showMessageBoxNotification(params.getUrgencyType());
        MessageEntryItem item = getMessageEntryItem(params, isUnlocked);
        return addMessageToMessageCenter(item);
    }

    /**
     * isUnlocked fills the entry's read flag, so a message created while locked is stored unread
     * and is picked up by getUnreadItems.
     */
    private static MessageEntryItem getMessageEntryItem(MessageBoxParams params, boolean isUnlocked) {
        String buttons = params.getButtons().getId();
        // Custom buttons have no fixed id, so their serialized labels go into the buttons column
        // instead of the button id.
        if (params.getButtons() == MessageBoxButtons.CUSTOM) {
            buttons = params.getSerializedButtonLabels();
        }
        return new MessageEntryItem(params.getMessage(), params.getTitle(), new Date(),
                isUnlocked, params.getAutoCloseTimeoutInMillis(),
                buttons, params.getIconType().getId(), params.hasTextBox(), params.getDefaultText());
    }

    @Override
    public void dismissJsDialog(String dialogId) {
        // The stored entry is deleted before the dismissal message is sent.
        messageCenterStorage.delete(dialogId);
        MessageData messageData = new MessageData();
        // Receivers tell which dialog was dismissed by the "dialogId" string in the message data.
        messageData.putString("dialogId", dialogId);
        Message dialogDismissedMessage = new Message("net.quaritor.mobicontrol.DIALOG_DISMISSED", null, messageData);
        messageBus.sendMessageSilently(dialogDismissedMessage);
        LOGGER.debug("dismiss dialog");
    }
}
