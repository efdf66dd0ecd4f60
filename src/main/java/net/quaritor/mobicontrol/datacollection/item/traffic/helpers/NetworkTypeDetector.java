/*
 * Chooses a NetworkInterfaceType from the connection type reported by NetworkInfo and, for
 * cellular connections, from the roaming flag in TelephonyInfo.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.network.NetworkInfo;

public class NetworkTypeDetector {

    private final NetworkInfo networkInfo;
    private final TelephonyInfo telephonyInfo;

    @Inject
    public NetworkTypeDetector(NetworkInfo networkInfo, TelephonyInfo telephonyInfo){
        this.networkInfo = networkInfo;
        this.telephonyInfo = telephonyInfo;
    }

    public NetworkInterfaceType detectNetworkType() {
        // connection types: 32 Wi-Fi, 16 Ethernet, 0 none; anything else is cellular
        switch (networkInfo.getConnectionType()) {
            case 32:
                return NetworkInterfaceType.WIFI;
            case 16:
                return NetworkInterfaceType.ETHERNET;
            case 0:
                return NetworkInterfaceType.UNKNOWN;
        }
        // Roaming is queried only after the switch falls through; e.g. connection type 1 with
        // roaming on gives CELLULAR_ROAMING, and with it off gives CELLULAR_LOCAL.
        boolean isRoaming = telephonyInfo.isInRoaming();
        if (isRoaming)
            return NetworkInterfaceType.CELLULAR_ROAMING;
        else return NetworkInterfaceType.CELLULAR_LOCAL;
    }
}
