package net.quaritor.mobicontrol.messagebox;

import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * This interface defines a set of possible operations to manage message boxes.
 */
public interface MessageBoxManager {


    /**
     * Notifies user about message.
     *
     * If device is locked message box will be shown when device is unlocked.
     * The message is added to the message center automatically.
     *
     * @param params the MessageBoxParams containing the parameters needed to create the message dialog
     * @return id of the stored message
     */
    String notifyMessage(MessageBoxParams params);

    /**
     * Notifies user about message directly.
     *
     * @param params the MessageBoxParams containing the parameters needed to create the message dialog
     * @return the dialog.
     */
    ModalActivityDialog showMessageDirectly(MessageBoxParams params);

    /**
     * Notifies user about message.
     *
     * If device is locked message box will be shown when device is unlocked.
     * The message is added to the message center automatically.
     * A further listener will be called upon dismissal.
     *
     * @param params the MessageBoxParams containing the parameters needed to create the message dialog
     * @return id of the stored message
     */
    String notifyMessageWithListener(MessageBoxParams params, MessageBoxListener listener);

    /**
     * Adds message to the message center storage.
     *
     * @param item the MessageEntryItem to store
     * @return id of the item
     */
    String addMessageToMessageCenter(MessageEntryItem item);

    /**
     * Shows the message.
     *
     * @param params the MessageBoxParams containing the parameters needed to create the message dialog
     * @param id     the id that is stored along with the dialog
     * @return the dialog.
     */
    ModalActivityDialog showMessage(MessageBoxParams params, String id);

    /**
     * Show the message with listener and id.
     *
     * @param params   the MessageBoxParams containing the parameters needed to create the message dialog
     * @param listener the dialog listener called to execute action upon dismissal of dialog
     * @param id       the id that is stored along with the dialog
     */
    void showMessageWithListener(MessageBoxParams params, MessageBoxListener listener, String id);


    /**
     * Dismiss dialog from Java Scripts
     *
     * @param dialogId the id of the dialog that is stored
     */

    void dismissJsDialog(String dialogId);
}
