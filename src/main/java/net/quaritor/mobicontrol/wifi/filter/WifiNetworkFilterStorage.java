/*
 * Reads SSID blacklist patterns from one named section of the injected settings storage, and can
 * delete that whole section. Both methods work only on that section.
 */
package net.quaritor.mobicontrol.wifi.filter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Reads and clears the blacklisted SSID patterns kept in settings storage.
 */
public class WifiNetworkFilterStorage {

    private static final String SECTION_SSID_BLACKLIST = "SSID_BlackList";

    private final SettingsStorage settingsStorage;

    @Inject
    WifiNetworkFilterStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Builds a new list on each call. It walks every value in the section and keeps only those
     * that yield a string, so non-string entries are silently skipped.
     */
    public Collection<String> getBlacklistedSsidPatterns() {
        final Collection<String> result = new ArrayList<>();
        for (final StorageValue storageValue : settingsStorage.getSection(SECTION_SSID_BLACKLIST).values()) {
            final Optional<String> ssid = storageValue.getString();
            if (ssid.isPresent()) {
                result.add(ssid.get());
            }
        }
        return result;
    }

    /**
     * Drops the whole blacklist section in a single call rather than removing patterns one at a
     * time.
     */
    public void clear() {
        settingsStorage.deleteSection(SECTION_SSID_BLACKLIST);
    }
}
