package net.quaritor.mobicontrol.wifi;

/**
 * WifiMessageHandler sends a DS error only for failures in WIFI_ADD and WIFI_UPDATE.
 */
public enum WifiConfigMode {

    /**
     * Unsupported mode.
     */
    WIFI_UNKNOWN,

    /**
     * Add mode.
     */
    WIFI_ADD,

    /**
     * Update mode.
     */
    WIFI_UPDATE,

    /**
     * Delete mode.
     */
    WIFI_DELETE
}
