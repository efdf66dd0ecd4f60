/*
 * Receives the outcome of a message box dialog together with that dialog's id.
 */
package net.quaritor.mobicontrol.messagebox.listener;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

/**
 * Interface to report dialog result
 */
public interface MessageBoxListener {

    void processResult(DialogResultType dialogResult, String dialogId);
}
