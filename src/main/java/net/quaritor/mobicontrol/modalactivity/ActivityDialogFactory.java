/*
 * Builds a MessageBoxDialog from message-box params and starts showing it at once. Every dialog it
 * makes shares the injected context, dialog manager and message bus. One variant returns the
 * dialog to the caller; the other attaches a listener and keeps no reference.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Creates message boxes shown by {@link MessageBoxActivity} and queues them on the dialog manager.
 */
public class ActivityDialogFactory implements DialogActivityFactory {
    private final Context context;
    private final DialogManager dialogManager;
    private final MessageBus messageBus;

    @Inject
    public ActivityDialogFactory(final Context context, final DialogManager dialogManager, final MessageBus messageBus) {
        this.context = context;
        this.dialogManager = dialogManager;
        this.messageBus = messageBus;
    }

    @Override
    public ModalActivityDialog createFromParams(final MessageBoxParams params, final String customLabel) {
        // The custom label becomes the dialog id, which MessageBoxActivity compares with the
        // dialogId of each DIALOG_DISMISSED message.
        final MessageBoxDialog dialog = new MessageBoxDialog(dialogManager, context, messageBus, params, customLabel);
        dialog.showDialog();
        return dialog;
    }

    @Override
    public void createFromParamsWithListener(final MessageBoxParams params, final MessageBoxListener listener,
                                             final String customLabel) {
        new MessageBoxDialog(dialogManager, context, messageBus, params, customLabel, listener).showDialog();
    }
}
