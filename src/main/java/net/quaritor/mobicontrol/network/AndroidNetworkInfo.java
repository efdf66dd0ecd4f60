/*
 * Reports the device's network state by combining three sources. ConnectivityManager supplies the
 * active network, its capabilities and link properties; WifiManager supplies Wi-Fi details;
 * java.net.NetworkInterface supplies interface addresses and hardware addresses. Capability and
 * link-property queries come first, with the legacy NetworkInfo type as fallback where they give
 * nothing. System services are fetched anew on each call and checked for null, and the methods
 * fall back to an empty string, zero, false, null or an unknown type. Hardware addresses read as
 * bytes go through format, those read as text through stripSeparators.
 */
package net.quaritor.mobicontrol.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network state from {@link ConnectivityManager}, {@link WifiManager} and the network interfaces. MAC
 * addresses are twelve upper-case hex digits without separators; a value that can't be read is empty.
 */
public class AndroidNetworkInfo implements NetworkInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidNetworkInfo.class);
    /**
     * Placeholder that WifiInfo reports when the SSID is not available; treated the same as no
     * SSID.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * Interface name read first when looking up the Wi-Fi hardware address.
     */
    private static final String WIFI_INTERFACE = "wlan0";

    private final Context context;

    @Inject
    public AndroidNetworkInfo(final Context context) {
        this.context = context;
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private WifiManager wifiManager() {
        // Taken from the application context, as Android requires for WifiManager so that no
        // activity context is held.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo wifiInfo() {
        final WifiManager manager = wifiManager();
        return manager == null ? null : manager.getConnectionInfo();
    }

    @SuppressWarnings("deprecation")
    private android.net.NetworkInfo activeNetworkInfo() {
        final ConnectivityManager manager = connectivityManager();
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private NetworkCapabilities activeCapabilities() {
        final ConnectivityManager manager = connectivityManager();
        // Null with no manager or no active network, so callers fall back to the legacy
        // NetworkInfo or to interface enumeration.
        if (manager == null || manager.getActiveNetwork() == null) {
            return null;
        }
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    private LinkProperties activeLinkProperties() {
        final ConnectivityManager manager = connectivityManager();
        if (manager == null || manager.getActiveNetwork() == null) {
            return null;
        }
        return manager.getLinkProperties(manager.getActiveNetwork());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isNetworkAvailable() {
        // Connected is judged by the legacy NetworkInfo of the active network; with no manager or
        // no active network the answer is false.
        final android.net.NetworkInfo info = activeNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first address of the protocol on the active network, else on any active interface.
     */
    @Override
    public String getIpAddress(final int protocol) {
        final LinkProperties properties = activeLinkProperties();
        if (properties != null) {
            // Example: with active link addresses fe80::1 and 2001:db8::5 and IPv6 requested, the
            // result is 2001:db8::5, because link-local addresses are skipped.
            final String address = firstAddress(addressesOf(properties), protocol);
            if (!address.isEmpty()) {
                return address;
            }
        }
        // Fallback when the active network is unknown or has no usable address: interfaces that
        // are up, in enumeration order, skipping any whose name starts with lo.
        for (final DetailedNetworkData data : enumNetworkInfoDetails(true)) {
            if (!data.getNetworkInterface().getName().startsWith("lo")) {
                final String address = firstAddress(data.getInetAddressList(), protocol);
                if (!address.isEmpty()) {
                    return address;
                }
            }
        }
        return "";
    }

    private static List<InetAddress> addressesOf(final LinkProperties properties) {
        final List<InetAddress> addresses = new ArrayList<>();
        for (final LinkAddress linkAddress : properties.getLinkAddresses()) {
            addresses.add(linkAddress.getAddress());
        }
        return addresses;
    }

    private static String firstAddress(final List<InetAddress> addresses, final int protocol) {
        for (final InetAddress address : addresses) {
            // Loopback and link-local addresses never count, and a protocol value other than IPv4
            // or IPv6 matches nothing, which yields an empty string.
            if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                continue;
            }
            if (protocol == IP_PROTOCOL_V4 && address instanceof Inet4Address) {
                return address.getHostAddress();
            }
            if (protocol == IP_PROTOCOL_V6 && address instanceof Inet6Address) {
                final String text = address.getHostAddress();
                // Java prints scoped IPv6 addresses with a %zone suffix, which is cut off:
                // 2001:db8::5%wlan0 becomes 2001:db8::5.
                final int scope = text.indexOf('%');
                return scope < 0 ? text : text.substring(0, scope);
            }
        }
        return "";
    }

    @Override
    public String getNetworkOperatorName() {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String name = manager == null ? null : manager.getNetworkOperatorName();
        // Empty when the device has no telephony service or no operator name.
        return name == null ? "" : name;
    }

    /**
     * The device name the user set, else the model.
     */
    @Override
    public String getHostName() {
        final String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        // An empty device name counts as unset, so the model is used instead.
        return name == null || name.isEmpty() ? Build.MODEL : name;
    }

    /**
     * The hardware address of the active network's interface, else the Wi-Fi address.
     */
    @Override
    public String getNetworkMacAddress() {
        final LinkProperties properties = activeLinkProperties();
        // The active network's interface name decides which hardware address is read. When that
        // gives nothing, the Wi-Fi address is reported even if Wi-Fi is not the active network.
        if (properties != null && properties.getInterfaceName() != null) {
            final String mac = macOf(properties.getInterfaceName());
            if (!mac.isEmpty()) {
                return mac;
            }
        }
        return getWiFiMacAddress();
    }

    @Override
    public String getBluetoothMacAddress() {
        try {
            final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            final String address = adapter == null ? null : adapter.getAddress();
            // Separators removed and upper-cased: aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
            return address == null ? "" : stripSeparators(address);
        } catch (SecurityException e) {
            LOGGER.warn("Bluetooth address not readable: {}", e.getMessage());
            return "";
        }
    }

    @Override
    public String getVpnIpV4Address() {
        return vpnAddress(IP_PROTOCOL_V4);
    }

    @Override
    public String getVpnIpV6Address() {
        return vpnAddress(IP_PROTOCOL_V6);
    }

    @SuppressWarnings("deprecation")
    private String vpnAddress(final int protocol) {
        final ConnectivityManager manager = connectivityManager();
        if (manager == null) {
            return "";
        }
        // The first network with VPN transport that has both capabilities and link properties
        // decides. If it has no address of the requested protocol the result is empty, and later
        // VPN networks are not checked.
        for (final Network network : manager.getAllNetworks()) {
            final NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            final LinkProperties properties = manager.getLinkProperties(network);
            if (capabilities != null && properties != null
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return firstAddress(addressesOf(properties), protocol);
            }
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isCellularConnection() {
        final NetworkCapabilities capabilities = activeCapabilities();
        // Capabilities are preferred; the legacy mobile type is the fallback when the active
        // network reports none.
        if (capabilities != null) {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        final android.net.NetworkInfo info = activeNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The SSID without its quotes; empty when not connected.
     */
    @SuppressWarnings("deprecation")
    @Override
    public String getWiFiSsid() {
        final WifiInfo info = wifiInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // WifiInfo wraps readable SSIDs in double quotes, which are stripped here, so "Office"
        // becomes Office. The length check keeps a lone quote, which both starts and ends with a
        // quote, from reaching substring(1, 0).
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getWiFiMacAddress() {
        // The wlan0 interface is read first; the WifiInfo address is the fallback and is
        // normalized the same way.
        final String mac = macOf(WIFI_INTERFACE);
        if (!mac.isEmpty()) {
            return mac;
        }
        final WifiInfo info = wifiInfo();
        final String address = info == null ? null : info.getMacAddress();
        return address == null ? "" : stripSeparators(address);
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getWiFiBssid() {
        final WifiInfo info = wifiInfo();
        final String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getWiFiRssi() {
        final WifiInfo info = wifiInfo();
        // 0 stands for no Wi-Fi info rather than a measured level.
        return info == null ? 0 : info.getRssi();
    }

    @Override
    public boolean isWifiEnabled() {
        final WifiManager manager = wifiManager();
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * IPv6 when the device has an IPv6 address and no IPv4 one, else IPv4.
     */
    @Override
    public int getIpAddressType() {
        // Runs two full address lookups. Example: no IPv4 address but 2001:db8::5 present gives
        // IPv6; no address of either kind gives IPv4.
        return getIpAddress(IP_PROTOCOL_V4).isEmpty() && !getIpAddress(IP_PROTOCOL_V6).isEmpty()
                ? IP_PROTOCOL_V6 : IP_PROTOCOL_V4;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getConnectionType() {
        final android.net.NetworkInfo info = activeNetworkInfo();
        // A missing or disconnected active network is unknown before any transport is checked.
        if (info == null || !info.isConnected()) {
            return CONNMGR_TYPE_UNKNOWN;
        }
        final NetworkCapabilities capabilities = activeCapabilities();
        final boolean wifi = capabilities != null ? capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                : info.getType() == ConnectivityManager.TYPE_WIFI;
        final boolean ethernet = capabilities != null ? capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                : info.getType() == ConnectivityManager.TYPE_ETHERNET;
        // Wi-Fi wins over Ethernet, and both win over cellular; a connected network of any other
        // transport is unknown.
        if (wifi) {
            return CONNMGR_TYPE_WIFI;
        }
        if (ethernet) {
            return CONNMGR_TYPE_ETHERNET;
        }
        if (!isCellularConnection()) {
            return CONNMGR_TYPE_UNKNOWN;
        }
        // Roaming outranks the generation: roaming on LTE gives CELLULAR_ROAMING, while LTE at
        // home gives CELLULAR_4G.
        if (info.isRoaming()) {
            return CONNMGR_TYPE_CELLULAR_ROAMING;
        }
        // The subtype and roaming state come from the legacy NetworkInfo even when capabilities
        // decided the transport.
        return cellularType(info.getSubtype());
    }

    private static int cellularType(final int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return CONNMGR_TYPE_CELLULAR_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return CONNMGR_TYPE_CELLULAR_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return CONNMGR_TYPE_CELLULAR_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return CONNMGR_TYPE_CELLULAR_5G;
            default:
                // Subtypes not listed, including unknown, give the generic cellular type.
                return CONNMGR_TYPE_CELLULAR;
        }
    }

    @Override
    public boolean isNetworkMetered() {
        final ConnectivityManager manager = connectivityManager();
        // False when the connectivity service is missing.
        return manager != null && manager.isActiveNetworkMetered();
    }

    /**
     * Addresses of every interface that is up, keyed by interface name.
     */
    @Override
    public Map<String, Collection<String>> getAllLocalActiveIpAddresses() {
        final Map<String, Collection<String>> result = new HashMap<>();
        for (final DetailedNetworkData data : enumNetworkInfoDetails(true)) {
            final List<String> addresses = new ArrayList<>();
            // Unlike firstAddress, nothing is filtered here: loopback, link-local and scoped IPv6
            // text such as fe80::1%wlan0 are all included.
            for (final InetAddress address : data.getInetAddressList()) {
                addresses.add(address.getHostAddress());
            }
            // Keys are interface names in a HashMap, so iteration order does not follow the
            // enumeration order.
            result.put(data.getNetworkInterface().getName(), addresses);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getActiveWiFiMacAddress() {
        final android.net.NetworkInfo info = activeNetworkInfo();
        // Null rather than empty, both when the active network is not a connected Wi-Fi one and
        // when no Wi-Fi address can be read.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            final String mac = getWiFiMacAddress();
            return mac.isEmpty() ? null : mac;
        }
        return null;
    }

    @Override
    public List<DetailedNetworkData> enumNetworkInfoDetails(final boolean activeOnly) {
        final List<DetailedNetworkData> result = new ArrayList<>();
        try {
            final java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // No interfaces known gives an empty list.
            if (interfaces == null) {
                return result;
            }
            for (final NetworkInterface networkInterface : Collections.list(interfaces)) {
                final DetailedNetworkData data = toDetails(networkInterface);
                if (!activeOnly || data.isInterfaceActive()) {
                    result.add(data);
                }
            }
        } catch (SocketException e) {
            // A SocketException, including one from toDetails partway through the loop, is logged.
            // The interfaces collected before it are still returned and the rest are dropped.
            LOGGER.warn("Network interfaces not readable: {}", e.getMessage());
        }
        return result;
    }

    @Override
    public DetailedNetworkData getDetailedNetworkInfo(final String ifaceName) {
        try {
            final NetworkInterface networkInterface = NetworkInterface.getByName(ifaceName);
            // Null when no interface has that name or reading it fails.
            return networkInterface == null ? null : toDetails(networkInterface);
        } catch (SocketException e) {
            LOGGER.warn("Network interface {} not readable: {}", ifaceName, e.getMessage());
            return null;
        }
    }

    private static DetailedNetworkData toDetails(final NetworkInterface networkInterface) throws SocketException {
        // The hardware address is formatted and is empty when the interface reports none.
        return new DetailedNetworkData(networkInterface, format(networkInterface.getHardwareAddress()),
                networkInterface.isUp(), Collections.list(networkInterface.getInetAddresses()));
    }

    private static String macOf(final String interfaceName) {
        try {
            final NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // Empty for an unknown interface name or a read failure, so callers can test with
            // isEmpty and fall back.
            return networkInterface == null ? "" : format(networkInterface.getHardwareAddress());
        } catch (SocketException e) {
            return "";
        }
    }

    private static String format(final byte[] address) {
        if (address == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        for (final byte part : address) {
            // Two upper-case hex digits per byte, with a negative byte printed unsigned, so bytes
            // 0x0A and 0xFF give 0AFF.
            builder.append(String.format("%02X", part));
        }
        return builder.toString();
    }

    private static String stripSeparators(final String mac) {
        // Removes colon and dash separators and upper-cases the rest, matching the text that
        // format produces from raw bytes.
        return mac.replace(":", "").replace("-", "").toUpperCase();
    }
}
