package net.quaritor.mobicontrol.notification;

import java.util.List;

/**
 * Applies or lifts the restriction on managing notifications. The flag is true to disallow and
 * false to allow again.
 */
public interface AppNotificationSettingsManager {

    /**
     * Disallow or Allow Manage Notification for a list of package names.
     *
     * @param packageNames list of package names to apply the setting to
     * @param isNotificationDisallowed Flag indicating if Manage Notification needs to be disallowed or not allowed
     */
    void disallowManageNotification(List<String> packageNames, boolean isNotificationDisallowed) throws AppNotificationSettingsException;

    /**
     * Disallow or Allow Manage Notification for all package names.
     *
     * @param isNotificationDisallowed Flag indicating if Manage Notification needs to be disallowed or not allowed
     */
    void disallowManageNotificationForAll(boolean isNotificationDisallowed) throws AppNotificationSettingsException;
}
