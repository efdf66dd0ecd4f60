/*
 * Publishes a system notification for urgent message boxes and removes it again. Every urgent
 * notification shares one fixed id and cancels the previous one, so repeated urgent messages leave
 * a single notification. closeMessageBoxNotifications clears it by that same id, and default
 * urgency publishes nothing.
 */
package net.quaritor.mobicontrol.script.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.notification.NotificationMessageBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBoxNotificationProcessor {

	/**
	 * Shared by publish and cancel; both must use the same value for the cancel to find the
	 * notification.
	 */
	static final int MESSAGE_BOX_URGENT_NOTIFICATION_ID = 323105896;

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageBoxNotificationProcessor.class);
	private final NotificationMessageManager notificationManager;
	private final StringRetriever stringRetriever;

	@Inject
	public MessageBoxNotificationProcessor(NotificationMessageManager notificationManager, StringRetriever stringRetriever) {
		this.notificationManager = notificationManager;
		this.stringRetriever = stringRetriever;
	}

	public void showMessageBoxNotification(final MessageUrgencyType messageUrgencyType) {

		if (messageUrgencyType == MessageUrgencyType.URGENT) {
			// The notification carries a fixed localized system string, not the message box text,
			// and is set to sound, vibrate and auto-cancel.
			notificationManager.publish(new NotificationMessageBuilder()
					.shouldSound()
					.shouldVibrate()
					.withId(MESSAGE_BOX_URGENT_NOTIFICATION_ID)
					.shouldCancelPrevious()
					.shouldAutoCancel()
					.withMessage(stringRetriever.getSystemString(SystemString.MESSAGE_BOX_NEW_MESSAGE))
					.build());
		} else {
			LOGGER.debug("Skip notification for the message box");
		}
	}

	public void closeMessageBoxNotifications() {
		notificationManager.cancel(MESSAGE_BOX_URGENT_NOTIFICATION_ID);
	}
}
