package net.quaritor.mobicontrol.network;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The connection type codes are compared by exact value, both with == and through a set in
 * NetworkStateChangeListener, so each must stay distinct. CONNMGR_TYPE_UNKNOWN is also that
 * listener's starting value, meaning no type has been seen yet. A CONNMGR_TYPE_CELLULAR_ROAMING
 * change is not in its cellular set, so it counts as a change of network type. IP_PROTOCOL_V4 and
 * IP_PROTOCOL_V6 are the values passed to getIpAddress.
 */
public interface NetworkInfo {

    // Unknown connection type
    int CONNMGR_TYPE_UNKNOWN = 0;
    // Connectivity type that uses ETHERNET
    int CONNMGR_TYPE_ETHERNET = 16;
    // Connectivity type that uses WiFi
    int CONNMGR_TYPE_WIFI = 32;
    // Connectivity type that is cellular and roaming is not allowed
    int CONNMGR_TYPE_CELLULAR = 1048576;
    // Connectivity type that is cellular and roaming is allowed
    int CONNMGR_TYPE_CELLULAR_ROAMING = 1073741824;
    // Connectivity type that uses cellular 2G.
    int CONNMGR_TYPE_CELLULAR_2G = 3145731;
    // Connectivity type that uses cellular 3G.
    int CONNMGR_TYPE_CELLULAR_3G = 130023424;
    // Connectivity type that uses cellular 4G.
    int CONNMGR_TYPE_CELLULAR_4G = 134217728;
    // Connectivity type that uses cellular 5G.
    int CONNMGR_TYPE_CELLULAR_5G = 138412032;

    // IPV4 protocol
    int IP_PROTOCOL_V4 = 0;
    // IPV6 protocol
    int IP_PROTOCOL_V6 = 1;

    /**
     * Determines whether the network is currently available.
     *
     * @return true, if the network is available.
     */
    boolean isNetworkAvailable();

    /**
     * Return IP Address of primary connection.
     *
     * @return A string which represents the current device IP.
     */
    String getIpAddress(int protocol);

    /**
     * Return data network operator
     *
     * @return A string which represents the current network operator, if available.
     */
    String getNetworkOperatorName();

    /**
     * Return device local network host name
     *
     * @return A string which represents the current device hostname.
     */
    String getHostName();

    String getNetworkMacAddress();

    /**
     * Return bluetooth MAC address if available
     *
     * @return A string which represents the current device bluetooth MAC address if available.
     */
    String getBluetoothMacAddress();

    /**
     * Return the VPN IPv4 address of primary connection, if available.
     * null otherwise.
     *
     * @return A string which represents the current VPN IP, if available.
     */
    String getVpnIpV4Address();

    /**
     * Return the VPN IPv6 address of primary connection, if available.
     * null otherwise.
     *
     * @return A string which represents the current VPN IPv6, if available.
     */
    String getVpnIpV6Address();

    /**
     * Determines whether the cellular network is currently available.
     *
     * @return true if the device is connected to a cellular network.
     */
    boolean isCellularConnection();

    /**
     * Return wi-fi SSID if connected to wi-fi network
     *
     * @return A string which represents the current network Wi-Fi service SSID.
     */
    String getWiFiSsid();

    /**
     * Return wi-fi MAC address
     *
     * @return A string which represents the current network Wi-Fi service MAC address.
     */
    String getWiFiMacAddress();

    /**
     * Return wi-fi BSSID if connected to wi-fi network
     *
     * @return A string which represents the current network Wi-Fi service BSSID.
     */
    String getWiFiBssid();

    /**
     * Return wi-fi RSSI if connected to wi-fi access point
     * @return Connection`s WiFi RSSI.
     */
    int getWiFiRssi();

    /**
     * @return if wifi enabled or not for current device
     */
    boolean isWifiEnabled();

    /**
     * For network type ipv6 and ipv4.
     *
     * @return the network ip address type.
     */
    int getIpAddressType();

    /**
     * @return network connection type
     */
    int getConnectionType();

    /**
     * @return True if the active network connection is metered; False otherwise.
     */
    boolean isNetworkMetered();

    Map<String, Collection<String>> getAllLocalActiveIpAddresses();

    /**
     * Return Wi-Fi MAC address of active connection, if available.
     *
     * @return Connection`s Wi-Fi MAC address, if available null otherwise.
     */
    String getActiveWiFiMacAddress();

    /**
     * Returns a list holding detailed data of the found network interfaces
     *
     * @param activeOnly If set to true, only information from the interfaces currently
     *                   active will be read
     *
     * @return A list holding data objects of the properties of the network interfaces found.
     */
    List<DetailedNetworkData> enumNetworkInfoDetails(final boolean activeOnly);

    /**
     * Returns detailed data of a single network interface
     *
     * @param ifaceName The name of the only interface that data is read from.
     *                  The name is case sensitive.
     *
     * @return A data object holding the properties of the network interface found.
     */
    DetailedNetworkData getDetailedNetworkInfo(final String ifaceName);
}
