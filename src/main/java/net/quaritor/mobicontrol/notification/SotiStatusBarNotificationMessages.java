/*
 * Non-instantiable holder of string constants for status bar notification messages. The outer
 * class names the notification key, the package and two refresh signals. The nested Actions class
 * names the two events for a notification being posted or removed.
 */
package net.quaritor.mobicontrol.notification;

/**
 * Keys and actions used for status bar notification messages.
 * Available actions are defined in Actions class.
 */
public final class SotiStatusBarNotificationMessages {
    public static final String STATUS_BAR_NOTIFICATION_KEY = "net.quaritor.mobicontrol.notification.key";

    public static final String STATUS_BAR_NOTIFICATION_PACKAGE = "net.quaritor.mobicontrol.notification.package";

    public static final String STATUS_BAR_NOTIFICATION_LOCKDOWN_REFRESH = "net.quaritor.mobicontrol.notification.lockdown.refresh";

    public static final String STATUS_BAR_NOTIFICATION_REFRESH = "net.quaritor.mobicontrol.notification.refresh";

    private SotiStatusBarNotificationMessages() {
    }

    public static final class Actions {
        public static final String STATUS_BAR_NOTIFICATION_POSTED = "status_bar_notification_posted";

        public static final String STATUS_BAR_NOTIFICATION_REMOVED = "status_bar_notification_removed";

        private Actions() {
        }
    }
}
