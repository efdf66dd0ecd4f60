/*
 * Wraps one InetAddress and exposes its address family, text form, host name, and loopback and
 * link-local flags.
 */
package net.quaritor.mobicontrol.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class NetworkIpAddressInfo {

    private final InetAddress inetAddress;

    public NetworkIpAddressInfo(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    public boolean isIpv4() {
        // This compares the exact class rather than using instanceof, so a subclass of
        // Inet4Address or Inet6Address gives false for both checks.
        return inetAddress.getClass() == Inet4Address.class;
    }

    public boolean isIpv6() {
        return inetAddress.getClass() == Inet6Address.class;
    }

    public String hostAddress() {
        return inetAddress.getHostAddress();
    }

    public String hostName() {
        // InetAddress.getHostName may perform a reverse DNS lookup and can block.
        return inetAddress.getHostName();
    }

    public Boolean isLoopback() {
        return inetAddress.isLoopbackAddress();
    }

    public Boolean isLinkLocalAddress() {
        return inetAddress.isLinkLocalAddress();
    }
}
