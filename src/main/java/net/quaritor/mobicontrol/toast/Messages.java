/*
 * Holds the action name that ToastMessage.toMessage gives every toast message-bus message.
 */
package net.quaritor.mobicontrol.toast;

final class Messages {
	
	public static final String TOAST = "net.quaritor.mobicontrol.TOAST";
	
	private Messages(){
		// not used
	}
}
