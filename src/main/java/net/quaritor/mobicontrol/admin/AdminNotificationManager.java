package net.quaritor.mobicontrol.admin;

/**
 * Tells the user that device administration has to be enabled, and takes the notice back once it is.
 */
public interface AdminNotificationManager {
    void addNotification();

    void removeNotification();
}
