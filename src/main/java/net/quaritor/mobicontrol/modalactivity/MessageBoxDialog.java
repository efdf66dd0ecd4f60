package net.quaritor.mobicontrol.modalactivity;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

/**
 * A message box shown by {@link MessageBoxActivity}: when the dialog manager makes it active, it
 * starts the activity with its instance id, and the activity attaches to it to read the params and
 * report the answer.
 */
public class MessageBoxDialog extends ModalActivityDialog {
    static final String INSTANCE_EXTRA = "net.quaritor.mobicontrol.modalactivity.MessageBoxDialog.INSTANCE";

    private final Context context;
    private final MessageBus messageBus;
    private final MessageBoxParams params;

    MessageBoxDialog(final DialogManager dialogManager, final Context context, final MessageBus messageBus,
                     final MessageBoxParams params, final String dialogId) {
        super(dialogManager);
        this.context = context;
        this.messageBus = messageBus;
        this.params = params;
        setDialogId(dialogId);
    }

    MessageBoxDialog(final DialogManager dialogManager, final Context context, final MessageBus messageBus,
                     final MessageBoxParams params, final String dialogId, final MessageBoxListener listener) {
        super(dialogManager, listener);
        this.context = context;
        this.messageBus = messageBus;
        this.params = params;
        setDialogId(dialogId);
    }

    @Override
    protected void showDialogImpl() {
        super.showDialogImpl();
        final Intent intent = new Intent(context, MessageBoxActivity.class);
        intent.putExtra(INSTANCE_EXTRA, addInstance(this));
        intent.putExtra(MODAL_EXTRA, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the dialog with the user's answer; the listener, if any, gets it with the dialog id.
     */
    void answer(final DialogResultType result) {
        hideDialog(result, getDialogId());
    }

    MessageBoxParams getParams() {
        return params;
    }

    MessageBus getMessageBus() {
        return messageBus;
    }

    String getId() {
        return getDialogId();
    }
}
