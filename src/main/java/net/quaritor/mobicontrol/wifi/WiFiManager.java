package net.quaritor.mobicontrol.wifi;

import java.util.List;

/**
 * Defines interface to operate WiFi hardware.
 */
public interface WiFiManager {
    /**
     * Connects to the configured network.
     *
     * @return <code>true</code> if connection was initiated successfully, <code>false</code> otherwise.
     */
    boolean connect();

    /**
     * Disconnect from current WiFi Access Point.
     * @return <code>true</code> if disconnection was successful, <code>false</code> otherwise.
     */
    boolean disconnect();

    /**
     * Initiates scanning for access points.
     *
     * @return {@code true} if the scan was initiated successfully, and
     * {@code false} if the scan could not be initiated.
     */
    boolean startScan();

    /**
     * This method allows the caller to determine if wifi is supported
     * in the running device.
     *
     * @return {@code true} if wifi is supported, {@code false} if it is not.
     */
    boolean isWifiSupported();

    /**
     * This method allows the caller to determine if wifi is reachable.
     *
     * @return {@code true} if wifi is reachable, {@code false} Otherwise
     */
    boolean isValidWifiManager();

    /**
     * Gets a list of the configured networks.
     * @return a list of {@link net.quaritor.mobicontrol.wifi.WifiConfigurationHolder} of configured networks.
     */
    List<WifiConfigurationHolder> getConfiguredNetworks();

    /**
     * Indicates if local WiFi adapter is enabled.
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    boolean isWifiEnabled();

    /**
     * Enables or disables WiFi network adapter.
     * @return <code>true</code> if operation completes successfully, <code>false</code> otherwise.
     */
    boolean setWifiEnabled(boolean enabled);

    /**
     * Gets current WiFi network information.
     * @return instance of {@link net.quaritor.mobicontrol.wifi.WifiInfoHolder}.
     */
    WifiInfoHolder getConnectionInfo();

    /**
     * Update the network description of an existing configured network.
     *
     * @param wifiSettings The WifiSettings to set or update.
     * @param accessPoint  The AccessPointConfiguration that represents the configured access point.
     * @return int The ID of the updated network.
     */
    int updateAccessPoint(WifiSettings wifiSettings, AccessPointConfiguration accessPoint);

    /**
     * Add a new network description to the set of configured networks.
     *
     * @param wifiSettings the {@link net.quaritor.mobicontrol.wifi.WifiSettings}
     * object describing the network configuration
     * @return the ID of the newly created network description.
     */
    int addAccessPoint(WifiSettings wifiSettings);

    /**
     * Delete an existing configured access point.
     *
     * @param accessPoint The AccessPointConfiguration that represents the configured access point.
     * @return True if the access point was removed successfully.
     */
    boolean deleteAccessPoint(AccessPointConfiguration accessPoint);

    /**
     * Disable a previously configured network.
     *
     * @param ssid              the SSID of the network to disable.
     * @return true if the operation succeeded, false otherwise.
     */
    boolean disableNetwork(String ssid);

    /**
     * Disable a previously configured network.
     *
     * @param networkdId the id of the network in the list of configured networks.
     * @return true if the operation succeeded, false otherwise.
     */
    boolean disableNetwork(int networkdId);

    /**
     * Allow a previously configured network to be associated with.
     *
     * @param ssid              the SSID of the network to enable.
     * @param disableOthers     if true, disable all other configured networks.
     * @return true if the operation succeeded, false otherwise.
     */
    boolean enableNetwork(String ssid, boolean disableOthers);

    /**
     * Allow a previously configured network to be associated with.
     *
     * @param networkdId the id of the network in the list of configured networks.
     * @param disableOthers if true, disable all other configured networks.
     * @return true if the operation succeeded, false otherwise.
     */
    boolean enableNetwork(int networkdId, boolean disableOthers);

    /**
     * Tells whether WiFi interface is connected to an Access Point.
     *
     * @return <code>true</code> if connected, <code>false</code> otherwise.
     */
    boolean isConnected(WifiConfigurationHolder wifiConfiguration);

    /**
     * Gets AccessPoint configuration.
     *
     * @param ssid Service Set Identifier (eSSID) of access point to find.
     * @return AccessPointConfiguration Access point configuration.
     */
    AccessPointConfiguration findAccessPoint(String ssid);

    /**
     * Gets list of visible Access Points.
     *
     * @return list of {@link ScanResultsHolder}
     */
    List<ScanResultsHolder> getScanResults();

    /**
     * Gets current SSID to which device is pointed.
     *
     * @return current SSID.
     */
    String getCurrentSSID();

    /**
     * Gets AccessPoint status from configuration list.
     *
     * @param ssid Service Set Identifier (eSSID) of access point.
     * @return Status of AP in Wireless Network Settings.
     */
    Integer getAccessPointStatus(String ssid);

    /**
     * Calculates the level of the signal.
     *
     * @param rssi    The power of the signal measured in RSSI.
     * @param numLevels The number of levels to consider in the calculated level.
     * @return A level of the signal.
     */
    int calculateSignalLevel(int rssi, int numLevels);

    /**
     * Saves WiFi configuration.
     * @return <code>true</code> if operation succeeds, <code>false</code> otherwise.
     */
    boolean saveConfiguration();

    /**
     * Gets IP configuration of current WiFi connection.
     *
     * @return instance of {@link net.quaritor.mobicontrol.wifi.DhcpInfoHolder}
     */
    DhcpInfoHolder getDhcpInfo();
}
