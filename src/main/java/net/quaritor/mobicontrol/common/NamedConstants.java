/*
 * Shared string constants used as names: activity names, default app list keys, an extra key, a
 * component name key, and several identifiers ending in _OP.
 */
package net.quaritor.mobicontrol.common;

public final class NamedConstants {

    public static final String MAIN_ACTIVITY_NAME = "named-main-activity";
    public static final String DEFAULT_WHITELISTED_APPS = "default whitelisted apps";
    public static final String DEFAULT_WHITELISTED_SYSTEM_APPS = "default whitelisted system apps";
    public static final String EXTRA_ACTIVE_TETHER = "extraActiveTether";
    public static final String SCREEN_UNLOCK_ACTIVITY_NAME = "named-screen_unlock-activity";
    /**
     * The value is spelled as it stands; any code matching on it must use the same string.
     */
    public static final String SPASH_ACTIVITY_NAME = "named-spash-activity";
    public static final String STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME = "STATUS_BAR_NOTIFICATION_LISTENER_SERVICE_COMPONENT_NAME";
    public static final String MANAGE_STORAGE_OP = "manage_external_storage";
    public static final String ACCESS_NOTIFICATION_OP = "access_notification";
    public static final String USAGE_STATS_OP = "usage_stats";
    public static final String ACCESSIBILITY_SERVICE_OP = "accessibility_service";
    public static final String DRAW_OVER_OP = "draw_over";
    public static final String WRITE_SETTINGS_OP = "write_settings";

    public static final String NON_ESSENTIAL_PERMISSIONS = "non essential permissions";

    /**
     * Private constructor; the class only holds constants and is never instantiated.
     */
    private NamedConstants() {
    }

}
