/*
 * Builds the text that NetworkLogger prints when a connection starts: the IPv4 and IPv6 addresses
 * from NetworkInfo and the DNS servers read from system properties. getInterfacesAndDns joins
 * these into one string and returns it as a one-element immutable list.
 */
package net.quaritor.mobicontrol.network;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.util.SystemPropertyUtils;

@Subscriber
public class DefaultNetworkLogger extends NetworkLogger {
    /**
     * The properties are read in this order, so the list of DNS servers keeps dns1 first.
     */
    private static final String[] DNS_SERVER_PROPERTY_NAMES = {
            "net.dns1",
            "net.dns2",
            "net.dns3",
            "net.dns4"
    };

    private final NetworkInfo networkInfo;

    @Inject
    public DefaultNetworkLogger(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public Iterable<String> getInterfacesAndDns() {
        return ImmutableList.of(
                "IPv4: " + networkInfo.getIpAddress(NetworkInfo.IP_PROTOCOL_V4)
                        + "; IPv6: " + networkInfo.getIpAddress(NetworkInfo.IP_PROTOCOL_V6)
                        + "; DNS servers: " + getDnsServers());
    }

    private static List<String> getDnsServers() {
        List<String> dnsServers = new ArrayList<>();

        for (String property : DNS_SERVER_PROPERTY_NAMES) {
            String propertyInfo = SystemPropertyUtils.getPropertyInfo(property).or("");
            if (!propertyInfo.isEmpty() && !dnsServers.contains(propertyInfo)) {
                dnsServers.add(propertyInfo);
            }
        }
        return dnsServers;
    }
}
