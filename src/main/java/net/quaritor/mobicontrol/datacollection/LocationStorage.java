/*
 * Keeps the location timeout in the "Location" settings section, falling back to a default of
 * 40000 when nothing is stored or when null is written.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class LocationStorage {

    private static final String KEY_TIMEOUT = "timeout";

    private static final String LOCATION_SECTION_NAME = "Location";

    /**
     * Used both when reading with no stored integer and when null is passed to the setter.
     */
    private static final Integer DEFAULT_TIMEOUT = 40000;

    private static final StorageKey KEY_LOCATION_TIMEOUT = StorageKey.forSectionAndKey(LOCATION_SECTION_NAME, KEY_TIMEOUT);

    private final SettingsStorage settingsStorage;

    @Inject
    public LocationStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Returns the default whenever the stored value is not present as an integer.
     */
    public int getLocationTimeout() {
        StorageValue value = settingsStorage.getValue(KEY_LOCATION_TIMEOUT);
        return value.getInteger().or(DEFAULT_TIMEOUT);
    }

    public void setLocationTimeout(Integer timeout) {
        // Null is stored as the default value rather than deleting the key, so a later read gives
        // 40000 either way.
        settingsStorage.setValue(KEY_LOCATION_TIMEOUT, StorageValue.fromInt((timeout == null) ? DEFAULT_TIMEOUT : timeout));
    }

    /**
     * Deletes the key, so the next read falls back to the default.
     */
    public void clean() {
        settingsStorage.deleteKey(KEY_LOCATION_TIMEOUT);
    }

}
