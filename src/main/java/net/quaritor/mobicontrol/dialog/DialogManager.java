/*
 * Keeps at most one modal dialog active at a time. Dialogs asked to show wait in a queue. When no
 * dialog is active, the head of the queue becomes active and its showDialogImpl runs through the
 * UI runner. When the active one reports its close, the next is promoted. A DISMISS_DIALOG bus
 * message marks the dialog with a given id as dismissed. The queue and the active slot are guarded
 * by this object's monitor.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.inject.Singleton;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.UiRunner;

@Subscriber
@Singleton
public class DialogManager {
    private final UiRunner uiRunner;
    private final List<ModalDialog> blockedDialogs;
    private ModalDialog activeDialog;

    @Inject
    public DialogManager(UiRunner uiRunner) {
        this.uiRunner = uiRunner;
        this.blockedDialogs = new LinkedList<>();
    }

    @Subscribe(@To(Messages.Destinations.DISMISS_DIALOG))
    public void dismissDialogActionReceiver(Message message) {
        // Handles the message only if its destination is DISMISS_DIALOG; its extra data must carry
        // a dialogId string.
        if (message.isSameDestination(Messages.Destinations.DISMISS_DIALOG)) {
            final String dialogId = message.getExtraData().getString("dialogId");
            dismissDialog(dialogId);
        }
    }

    private void showNextDialogIfPossible() {
        ModalDialog nextDialog;
        // Chooses and activates under the lock but shows outside it, so no lock is held while UI
        // code runs.
        synchronized (this) {
            if (this.activeDialog == null && !this.blockedDialogs.isEmpty()) {
                nextDialog = this.blockedDialogs.remove(0);
                this.activeDialog = nextDialog;
            } else {
                nextDialog = null;
            }
        }

        if (nextDialog != null) {
            final ModalDialog dialogToShow = nextDialog;
            uiRunner.run(new Runnable() {

                @Override
                public void run() {
                    dialogToShow.showDialogImpl();
                }

            });
        }
    }

    void notifyOnDialogClose(ModalDialog dialogObject) {
        synchronized (this) {
            Assert.state(this.activeDialog == dialogObject, "Closing wrong modal dialog!");
            this.activeDialog = null;
        }

        showNextDialogIfPossible();
    }

    void showDialog(ModalDialog dialog, boolean isHiglight) {
        synchronized (this) {
            // A highlighted dialog goes to the front of the queue, so it is shown next; others are
            // appended to the end.
            if (isHiglight) {
                this.blockedDialogs.add(0, dialog);
            } else {
                this.blockedDialogs.add(this.blockedDialogs.size(), dialog);
            }
        }
        showNextDialogIfPossible();
    }

    public synchronized boolean isBlockedDialog(ModalDialog dialog) {
        return this.blockedDialogs.contains(dialog);
    }

    public synchronized boolean isActiveDialog(ModalDialog dialog) {
        return dialog == this.activeDialog;
    }

    public synchronized boolean isDialogActive() {
        return this.activeDialog != null;
    }

    private void dismissWaitlistDialog(String dialogId) {
        ModalDialog removeDlgObj = null;
        // Runs only from dismissDialog, which holds the lock. The scan does not stop at a match,
        // so if several queued dialogs share the id, only the last is removed and marked.
        for (ModalDialog dlgObj : blockedDialogs) {
            if (dlgObj.getDialogId().equals(dialogId)) {
                removeDlgObj = dlgObj;
            }
        }

        if (removeDlgObj != null) {
            blockedDialogs.remove(removeDlgObj);
            removeDlgObj.setDismissed(true);
        }
    }

    /**
     * An active dialog is only marked dismissed, not closed; a queued one is also removed from the
     * queue.
     */
    private synchronized void dismissDialog(String dialogId) {
        if (this.activeDialog != null && this.activeDialog.getDialogId().equals(dialogId)) {

            this.activeDialog.setDismissed(true);
        } else {

            dismissWaitlistDialog(dialogId);
        }
    }
}
