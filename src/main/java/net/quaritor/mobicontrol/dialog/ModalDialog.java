/*
 * Base for dialogs shown one at a time through a DialogManager. showDialog queues the dialog, at
 * the front if highlighted, and the manager later calls showDialogImpl on the UI runner. The
 * subclass must call hideDialog when it closes so the manager can show the next dialog. The
 * manager sets the dismissed flag when a dismiss message names this dialog's id.
 */
package net.quaritor.mobicontrol.dialog;

public abstract class ModalDialog {
    private final DialogManager dialogManager;
    private String dialogId;
    private boolean isDismissed;

    protected ModalDialog(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    public void showDialog(boolean isHiglight) {
        this.dialogManager.showDialog(this, isHiglight);
    }

    public void showDialog() {
        this.dialogManager.showDialog(this, false);
    }

    protected abstract void showDialogImpl();

    protected void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    protected String getDialogId() {
        return this.dialogId;
    }

    protected void hideDialog() {
        this.dialogManager.notifyOnDialogClose(this);
    }

    public boolean isActive() {
        return this.dialogManager.isActiveDialog(this);
    }

    public boolean isWaiting() {
        return this.dialogManager.isBlockedDialog(this);
    }

    public boolean isDismissed() {
        return this.isDismissed;
    }

    public void setDismissed(boolean value) {
        this.isDismissed = value;
    }
}
