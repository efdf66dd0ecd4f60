package net.quaritor.mobicontrol.display;

/**
 * Contacts the vendor-specific API for the device screen management.
 */
public interface ScreenSettingsManager {

    /**
     * Sets screen brightness level.
     *
     * @param level value for brightness
     */
    void setBrightness(final int level);

    /**
     * Switches on automatic brightness
     *
     * @param value true for autoBrightness; false if you want to control brightness manually.
     */
    void setAutoBrightness(final boolean value);

    /**
     * Sets after which time screen should turn off.
     *
     * @param value timeout value
     */
    void setTimeout(final long value);

    /**
     * Locks or unlocks the auto rotation of screen
     *
     * @param value true for locking auto rotation, false otherwise
     */
    void setRotation(final boolean value);
}
