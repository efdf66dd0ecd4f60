/*
 * Holds shared string constants for app control; the private constructor stops the class from
 * being instantiated.
 */
package net.quaritor.mobicontrol.appcontrol;

public final class Defaults {

    public static final String SETTINGS_PACKAGE_NAME = "com.android.settings";

    public static final String SETTINGS_MANUAL_BLACKLIST_PROFILE = "SettingsApp";

    public static final String FORCE_BLOCK = ".FORCEBLOCK";

    public static final String TV_SETTINGS_PACKAGE_NAME = "com.android.tv.settings";

    private Defaults() {
    }
}
