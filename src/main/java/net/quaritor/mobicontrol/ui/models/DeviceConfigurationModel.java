package net.quaritor.mobicontrol.ui.models;

/**
 * Provides device configuration data.
 */
public interface DeviceConfigurationModel {
    /**
     * Gets IP address of the device.
     *
     * @return empty string if unable to determine IP address or IP from the device.
     */
    String getIpAddress();

    String getManufacturer();

    String getModel();

    String getOsVersion();

    /**
     * BaseDeviceDetailsModel returns an empty string, not null, when no usable device name is
     * configured.
     */
    String getDeviceName();

    /**
     * Does device have all information need to establish connection.
     *
     * @return {@code true} device is configured, and {@code false} otherwise.
     */
    boolean isConfigured();

    /**
     * Is unenroll blocked.
     *
     * @return {@code true} blocked, and {@code false} otherwise.
     */
    boolean isUnenrollBlocked();

    /**
     * Is Admin rights are granted to Mobicontrol app.
     *
     * @return {@code true} active, and {@code false} otherwise.
     */
    boolean isAdminActive();

    /**
     * Gets simplified agent configuration information.
     */
    String getConfigurationDetailsSimple();

    /**
     * Gets detailed agent configuration information.
     */
    String getConfigurationDetails();

    /**
     * Gets agent version.
     */
    String getAgentVersion();

    /**
     * Returns a string with the Wi-Fi SSID of the connected Wi-Fi AP and the IP address.
     * If only Wi-Fi is enabled, but not connected to any AP, then a message will be returned indicating that.
     * If Wi-Fi is turned off a message will be returned indicating that.
     *
     * @return String with Wi-Fi related information.
     */
    String getWifiDetails();

    /**
     * Checks whether network is available.
     */
    boolean isNetworkAvailable();

    /**
     * Is companion app.
     */
    boolean isCompanionApp();
}
