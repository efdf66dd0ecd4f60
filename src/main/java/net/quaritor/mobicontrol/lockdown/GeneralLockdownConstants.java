/*
 * Holds string constants for kiosk profile actions, floating-button commands and the component
 * names of recents screens.
 */
package net.quaritor.mobicontrol.lockdown;

/**
 * Provides constants for general kiosk operations.
 */
public final class GeneralLockdownConstants {
    /**
     * Private constructor, so the class is only a holder for static constants.
     */
    private GeneralLockdownConstants() {
    }

    /**
     * LockDown
     */
    public static final String GENERAL_PROFILE_ACTION = "general_profile";
    public static final String SPEED_PROFILE_ACTION = "speed_profile";
    public static final String SHOW_FLOATING_BUTTON = "show_floating_button";
    public static final String HIDE_FLOATING_BUTTON = "hide_floating_button";
    /**
     * Recent activity name constant for different android versions
     */
    public static final String RECENT_RECENTS_ACTIVITY = "com.android.systemui/.recent.RecentsActivity";
    /**
     * The names use the flattened package/class component form, where a leading dot marks a class
     * name relative to the package.
     */
    public static final String RECENTS_RECENTS_ACTIVITY = "com.android.systemui/.recents.RecentsActivity";
    public static final String RECENT_APP_FX_ACTIVITY = "com.android.systemui/.recent.RecentAppFxActivity";
    public static final String SAMSUNG_PIE_RECENTS_ACTIVITY = "com.sec.android.app.launcher/com.android.launcher3.quickstep.RecentsActivity";
    public static final String GOOGLE_PIE_RECENTS_ACTIVITY = "com.google.android.apps.nexuslauncher/com.android.quickstep.RecentsActivity";

}
