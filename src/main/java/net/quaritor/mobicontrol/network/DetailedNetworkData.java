/*
 * Value holder for one network interface, with its hardware address, active flag and address list,
 * all set once in the constructor. The list is stored and returned as the same reference that was
 * passed in.
 */
package net.quaritor.mobicontrol.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

public final class DetailedNetworkData {

    private final NetworkInterface networkInterface;
    private final boolean interfaceActive;
    private final List<InetAddress> inetAddressList;
    private final String hardwareAddress;

    /**
     * The argument order differs from the field order: the hardware address comes second and the
     * active flag third.
     */
    public DetailedNetworkData(NetworkInterface networkInterface, String hardwareAddress, boolean interfaceActive, List<InetAddress> inetAddressList) {
        this.networkInterface = networkInterface;
        this.interfaceActive = interfaceActive;
        this.inetAddressList = inetAddressList;
        this.hardwareAddress = hardwareAddress;

    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public List<InetAddress> getInetAddressList() {
        return inetAddressList;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }

    public boolean isInterfaceActive() {
        return interfaceActive;
    }

}
