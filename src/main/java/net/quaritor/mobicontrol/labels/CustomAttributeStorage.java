package net.quaritor.mobicontrol.labels;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The device's custom attributes, kept by the server in the settings section "CustomAttr" (one key per attribute,
 * written with writeprivateprofstring).
 */
public class CustomAttributeStorage {
    private static final String SECTION = "CustomAttr";

    private final SettingsStorage settingsStorage;

    @Inject
    public CustomAttributeStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * The attribute's value, or null when the device has no such attribute.
     */
    public String getValue(final String name) {
        return settingsStorage.getValue(StorageKey.forSectionAndKey(SECTION, name)).getString().orNull();
    }
}
