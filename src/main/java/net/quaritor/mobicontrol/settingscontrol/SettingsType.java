package net.quaritor.mobicontrol.settingscontrol;

/**
 * The three tables of Android's settings provider.
 */
public enum SettingsType {
    SECURE,
    GLOBAL,
    SYSTEM
}
