/*
 * Read-only view of one network's transports, bandwidth, addresses and metered state.
 */
package net.quaritor.mobicontrol.network;

import java.util.List;

/**
 * Holds information about available networks
 */
public interface NetworkConnectivityInfo {

    boolean hasEthernetTransport();

    boolean hasCellularTransport();
    boolean hasWiFiTransport();
    boolean hasBluetoothTransport();
    /**
     * These methods return boxed types, unlike the four primitive methods above, so callers must
     * check for null before unboxing.
     */
    Boolean hasVpnTransport();

    Integer getDownstreamBandwidthKbps();
    Integer getUpstreamBandwidthKbps();

    List<NetworkIpAddressInfo> getNetworkIpAddressInfo();

    Boolean isMetered();
    Boolean hasLoWpanTransport();
    Boolean hasWiFiAwareTransport();


}
