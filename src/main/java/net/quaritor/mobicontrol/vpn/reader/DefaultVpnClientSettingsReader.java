/*
 * Builds the client settings for one profile from three semicolon-separated lists (forward routes,
 * DNS servers and DNS domains) read from the settings storage under index-specific keys, paired
 * with a fixed client type. read calls readList once per key, and a missing or empty value becomes
 * an empty list.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.vpn.DefaultVpnClientSettings;
import net.quaritor.mobicontrol.vpn.VpnClientSettings;

/**
 * Produces default VPN client settings object based on settings stored in {@link net.quaritor.mobicontrol.settings.SettingsStorage}
 */
public class DefaultVpnClientSettingsReader implements VpnClientSettingsReader {
    /**
     * VpnProfileReader also uses this value as the client type when none is stored for a profile.
     */
    public static final String DEFAULT_CLIENT = "D";

    private static final StorageKey FORWARD_ROUTES = StorageKey.forSectionAndKey("VPN", "ForwardRoutes");
    private static final StorageKey DNS_SERVERS = StorageKey.forSectionAndKey("VPN", "DnsServers");
    private static final StorageKey DNS_DOMAINS = StorageKey.forSectionAndKey("VPN", "DnsDomains");

    private final SettingsStorage storage;

    @Inject
    public DefaultVpnClientSettingsReader(SettingsStorage storage) {
        this.storage = storage;
    }

    @Override
    public VpnClientSettings read(int index) {

        List<String> forwardRoutes = readList(FORWARD_ROUTES.at(index));
        List<String> dnsServers = readList(DNS_SERVERS.at(index));
        List<String> dnsDomains = readList(DNS_DOMAINS.at(index));

        // The constructor takes domains, then servers, then routes, which is the reverse of the
        // reading order above.
        return new DefaultVpnClientSettings(DEFAULT_CLIENT, dnsDomains, dnsServers, forwardRoutes);
    }

    private List<String> readList(StorageKey key) {
        String list = storage.getValue(key).getString().or("");
        if (StringUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        // String.split drops trailing empty entries, so "a;b;" gives [a, b], but "a;;b" keeps an
        // empty middle entry.
        return Lists.newArrayList(list.split(";"));
    }
}
