package net.quaritor.comm.communication.net.proxy;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A proxy to reach the deployment server through: its address, its kind and the hosts that bypass it.
 */
public class ProxySettings {
    private static final String LIST_SEPARATOR = "[,;|\\s]+";
    private static final String WILDCARD = "*";

    private final InetSocketAddress address;
    private final ProxyType type;
    private final List<String> exclusions;

    public ProxySettings(final InetSocketAddress address, final ProxyType type, final List<String> exclusions) {
        this.address = address;
        this.type = type;
        this.exclusions = Collections.unmodifiableList(new ArrayList<>(exclusions));
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public ProxyType getType() {
        return type;
    }

    /**
     * An exclusion is a host name, or a pattern with a leading wildcard ("*.corp.example") that matches
     * the host and its subdomains. Case is ignored.
     */
    public boolean isExcluded(final String host) {
        if (host == null) {
            return false;
        }
        final String lowerHost = host.toLowerCase(Locale.ENGLISH);
        for (final String exclusion : exclusions) {
            final String pattern = exclusion.toLowerCase(Locale.ENGLISH);
            if (pattern.startsWith(WILDCARD)) {
                final String suffix = pattern.substring(1);
                if (lowerHost.endsWith(suffix) || ("." + lowerHost).equals(suffix)) {
                    return true;
                }
            } else if (lowerHost.equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a stored exclusion list (separated by commas, semicolons, bars or blanks) into its
     * non-empty entries.
     */
    public static List<String> parseStringListToIterable(final String list) {
        final List<String> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (final String item : list.trim().split(LIST_SEPARATOR)) {
            if (!item.isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "ProxySettings{" + type + " " + address + ", exclusions=" + exclusions + '}';
    }
}
