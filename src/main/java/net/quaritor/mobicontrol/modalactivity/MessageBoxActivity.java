/*
 * Presents one queued message box as a non-cancelable alert dialog and reports exactly one result
 * back to it. onCreate finds the dialog through the instance id in the intent, builds buttons from
 * its params, listens on the dialog's message bus for dismissals and arms the optional timeout.
 * Button clicks, the timeout, a matching dismissal message and destruction all lead into complete.
 * complete runs once: it removes the timeout and listener, answers the dialog and finishes the
 * activity.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.quaritor.mobicontrol.dialog.MessageBoxButtons;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Shows one {@link MessageBoxDialog} as an alert dialog and reports the user's answer, the timeout or
 * a dismissal (the bus's DIALOG_DISMISSED for its id) back to it.
 */
public class MessageBoxActivity extends Activity {
    static final String DIALOG_DISMISSED = "net.quaritor.mobicontrol.DIALOG_DISMISSED";
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBoxActivity.class);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> complete(DialogResultType.DIALOG_DECISION_TIMED_OUT);
    /**
     * Held in a field because each evaluation of a method reference makes a new object, and
     * unregistering needs the same instance that was registered.
     */
    private final MessageListener dismissListener = this::onDismissed;
    private MessageBoxDialog dialog;
    private AlertDialog alertDialog;
    private boolean completed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the intent has no instance extra; a null or non-message-box
        // result takes the early exit below.
        final ModalActivityDialog attached = ModalActivityDialog.attachActivity(getIntent().getIntExtra(MessageBoxDialog.INSTANCE_EXTRA, -1));
        if (!(attached instanceof MessageBoxDialog)) {
            LOGGER.warn("No message box to show");
            // Marks the activity done so onDestroy does not call complete, which would dereference
            // the null dialog.
            completed = true;
            finish();
            return;
        }
        dialog = (MessageBoxDialog) attached;
        final MessageBoxParams params = dialog.getParams();
        // Not cancelable, so back presses and outside taps do not close it; only a button, the
        // timeout, a dismissal message or destruction ends it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(params.getMessage())
                .setCancelable(false)
                .setIcon(iconOf(params.getIconType()));
        if (params.getTitle() != null) {
            builder.setTitle(params.getTitle());
        }
        addButtons(builder, params);
        dialog.getMessageBus().registerListener(DIALOG_DISMISSED, dismissListener);
        alertDialog = builder.show();
        // A timeout of zero or less means the box stays until it is answered some other way.
        if (params.getAutoCloseTimeoutInMillis() > 0) {
            handler.postDelayed(timeout, params.getAutoCloseTimeoutInMillis());
        }
    }

    private void addButtons(final AlertDialog.Builder builder, final MessageBoxParams params) {
        final MessageBoxButtons buttons = params.getButtons();
        if (buttons == MessageBoxButtons.YES_NO) {
            builder.setPositiveButton(android.R.string.yes, answer(DialogResultType.POSITIVE_BUTTON_CLICKED));
            builder.setNegativeButton(android.R.string.no, answer(DialogResultType.NEGATIVE_BUTTON_CLICKED));
        } else if (buttons == MessageBoxButtons.OK_CANCEL) {
            builder.setPositiveButton(android.R.string.ok, answer(DialogResultType.POSITIVE_BUTTON_CLICKED));
            builder.setNegativeButton(android.R.string.cancel, answer(DialogResultType.NEGATIVE_BUTTON_CLICKED));
        } else if (buttons == MessageBoxButtons.CUSTOM && params.getButtonLabels() != null) {
            final List<String> labels = params.getButtonLabels();
            // BUTTON_ORDER maps each result to an index into the labels, and an entry gets a
            // button only when that index exists: with two labels, an entry pointing at index 2 is
            // skipped. Results other than positive and negative go to the neutral slot.
            for (final Map.Entry<DialogResultType, Integer> entry : MessageBoxButtons.BUTTON_ORDER.entrySet()) {
                if (entry.getValue() < labels.size()) {
                    final String label = labels.get(entry.getValue());
                    if (entry.getKey() == DialogResultType.POSITIVE_BUTTON_CLICKED) {
                        builder.setPositiveButton(label, answer(entry.getKey()));
                    } else if (entry.getKey() == DialogResultType.NEGATIVE_BUTTON_CLICKED) {
                        builder.setNegativeButton(label, answer(entry.getKey()));
                    } else {
                        builder.setNeutralButton(label, answer(entry.getKey()));
                    }
                }
            }
        } else {
            // Also reached for CUSTOM without labels, which therefore shows a single OK button.
            builder.setPositiveButton(android.R.string.ok, answer(DialogResultType.POSITIVE_BUTTON_CLICKED));
        }
    }

    private DialogInterface.OnClickListener answer(final DialogResultType result) {
        return (dialogInterface, which) -> complete(result);
    }

    private static int iconOf(final MessageBoxIcon icon) {
        switch (icon) {
            case EXCLAMATION:
            case ERROR:
                return android.R.drawable.ic_dialog_alert;
            case NONE:
                return 0;
            default:
                return android.R.drawable.ic_dialog_info;
        }
    }

    private void onDismissed(final Message message) {
        // A dialog without an id never matches, so it can only close by button, timeout or
        // destruction.
        if (dialog.getId() != null && dialog.getId().equals(message.getExtraData().getString("dialogId"))) {
            // Posted to the main-looper handler so complete runs on the main thread, like the
            // clicks and the timeout, and the completed flag is only touched from that thread.
            handler.post(() -> complete(DialogResultType.DIALOG_DISMISSED));
        }
    }

    private void complete(final DialogResultType result) {
        if (completed) {
            return;
        }
        // Set before anything else so the onDestroy that follows finish skips its own complete
        // call instead of answering twice.
        completed = true;
        handler.removeCallbacks(timeout);
        dialog.getMessageBus().unregisterListener(DIALOG_DISMISSED, dismissListener);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        LOGGER.debug("Message box {} closed: {}", dialog.getId(), result);
        dialog.answer(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!completed) {
            // If the activity is destroyed with no answer given, for example by the system, the
            // dialog is still closed, with RESULT_UNKNOWN.
            complete(DialogResultType.RESULT_UNKNOWN);
        }
        super.onDestroy();
    }
}
