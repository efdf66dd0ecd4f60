package net.quaritor.mobicontrol.notification;

/**
 * Manages the notification messages. With this notification messages
 * could be shown to the device users within notification bar.
 */
public interface NotificationMessageManager {

    /**
     * Publish a new notification message with given id, notification and tickerText.
     *
     * @param id           Unique identifier of the notification.
     * @param notification A notification message.
     * @param tickerText   Text that summarizes this notification.
     */
    void publish(int id, NotificationMessage notification, CharSequence tickerText);

    /**
     * Publish a new notification message with notification.
     *
     * @param notification A notification message.
     */
    void publish(NotificationMessage notification);

    /**
     * Cancel a previously shown notification in the status bar.
     *
     * @param id The identifier of the notification that needs to be canceled.
     */
    void cancel(int id);
}
