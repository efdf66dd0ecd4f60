package net.quaritor.mobicontrol.notification;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown when notification settings cannot be managed.
 */
public class AppNotificationSettingsException extends MobiControlException {
	/**
	 * Wraps the underlying failure as its cause, so callers can log it alongside this message.
	 */
	public AppNotificationSettingsException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
