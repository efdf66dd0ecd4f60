/*
 * Reads and writes string settings in the DeviceFeature section of the shared settings storage,
 * turning each bare key into a section-qualified key.
 */
package net.quaritor.mobicontrol.featurecontrol;

import javax.inject.Inject;

import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * device feature storage.
 */
public class FeatureControlStorage extends BasePayloadStorage {

    public static final String SECTION = "DeviceFeature";

    /**
     * getSetting returns this when the key holds no string value, so a missing setting and one
     * stored with this value look the same to callers.
     */
    static final String UNSUPPORTED = "";


    /**
     * Feature control storage.
     *
     * @param settingsStorage Settings storage.
     */
    @Inject
    public FeatureControlStorage(final SettingsStorage settingsStorage) {
        super(SECTION, settingsStorage);
    }

    boolean setValue(final String key, final String value) {
        // The result is whatever the settings storage reports for the write.
        return storage.setValue(StorageKey.forSectionAndKey(SECTION, key), StorageValue.fromString(value));
    }

    String getSetting(final String key) {
        return storage.getValue(StorageKey.forSectionAndKey(SECTION, key)).getString().or(UNSUPPORTED);
    }

    SettingsStorageSection getSection() {
        return storage.getSection(SECTION);
    }
}
