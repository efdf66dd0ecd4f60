package net.quaritor.mobicontrol.supportinfo;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The support info the server configures, kept as plain entries of the SupportInfo section.
 */
public class SupportInfoSettingsStorage {
    private static final String SECTION = "SupportInfo";
    private static final StorageKey SUPPORT_VERSION_KEY = StorageKey.forSectionAndKey(SECTION, "Version");

    private final SettingsStorage settingsStorage;

    @Inject
    public SupportInfoSettingsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /** Null when no version is stored. */
    public String getSupportVersion() {
        return settingsStorage.getValue(SUPPORT_VERSION_KEY).getString().orNull();
    }

    /** Entries without a string value are left out. */
    public Map<String, String> readSectionDataItems() {
        return settingsStorage.getSection(SECTION).getSectionMap();
    }
}
