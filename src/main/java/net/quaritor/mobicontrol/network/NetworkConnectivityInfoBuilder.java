package net.quaritor.mobicontrol.network;

import java.util.List;

/**
 * Source of NetworkConnectivityInfo, for either the active network or all networks.
 */
public interface NetworkConnectivityInfoBuilder {

    /**
     * Gets only information about the active network
     */
    NetworkConnectivityInfo getNetworkInfoForActiveNetwork();

    /**
     * Get connectivity info for all networks on the device
     */
    List<NetworkConnectivityInfo> getNetworkInfoForAllNetworks();


}
