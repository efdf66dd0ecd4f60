/*
 * Builds APN proxy settings from four values in the "Comm" section of the settings storage. A host
 * is required: without it the result is absent, whatever the other three values hold. The port
 * defaults to 8080, the type is resolved case-insensitively from the stored text, and the
 * exclusions are parsed from one stored string into a list.
 */
package net.quaritor.comm.communication.net.proxy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class StorageApnProxyInfoProvider {
    private static final int DEFAULT_PORT = 8080;

    private static final StorageKey PROXY_HOST = StorageKey.forSectionAndKey("Comm", "ApnProxyHost");
    private static final StorageKey PROXY_PORT = StorageKey.forSectionAndKey("Comm", "ApnProxyPort");
    private static final StorageKey PROXY_TYPE = StorageKey.forSectionAndKey("Comm", "ApnProxyType");
    private static final StorageKey PROXY_EXCLUSIONS = StorageKey.forSectionAndKey("Comm", "ApnProxyExclusions");

    private final SettingsStorage storage;

    @Inject
    public StorageApnProxyInfoProvider(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * All four values are read on each call, even when the host turns out to be missing.
     */
    public Optional<ProxySettings> get() {
        Optional<String> host = storage.getValue(PROXY_HOST).getString();
        Optional<Integer> port = storage.getValue(PROXY_PORT).getInteger();
        Optional<String> type = storage.getValue(PROXY_TYPE).getString();
        Optional<String> exclusions = storage.getValue(PROXY_EXCLUSIONS).getString();

        if (host.isPresent()) {
            // For example, a stored host with no port gives an address on port 8080;
            // InetSocketAddress also tries to resolve the host name and throws
            // IllegalArgumentException for a port outside 0 to 65535.
            InetSocketAddress address = new InetSocketAddress(host.get(), port.or(DEFAULT_PORT));
            // A missing exclusions value is parsed as an empty string instead of being passed on
            // as null.
            List<String> exclusionsList = ProxySettings.parseStringListToIterable(exclusions.or(""));
            return Optional.of(new ProxySettings(address, ProxyType.valueOfIgnoreCase(type.or("")), exclusionsList));
        }

        return Optional.absent();
    }
}
