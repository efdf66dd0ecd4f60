/*
 * Network id values: -1 means no network, -2 means an error, and 0 is the lowest valid id.
 */
package net.quaritor.mobicontrol.wifi;

public final class WiFiNetworkConstants {
    public static final int NO_NETWORK_ID = -1;
    public static final int MIN_VALID_NETWORK_ID = 0;
    public static final int ERROR_NETWORK_ID = -2;

    private WiFiNetworkConstants() {
    }
}
