package net.quaritor.mobicontrol.modalactivity;

import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;

/**
 * Factory to create and return Dialog Activities, implementations for each MDM
 * feature for creating activity will vary.
 * 
 */
public interface DialogActivityFactory {

	ModalActivityDialog createFromParams(MessageBoxParams params, String customLabel);
	/**
	 * Returns nothing, unlike createFromParams, so the caller gets the user's answer only through
	 * the listener.
	 */
	void createFromParamsWithListener(MessageBoxParams params, MessageBoxListener listener, String customLabel);

}
