/*
 * Keeps enabled toggles as boolean entries in the "Toggle" section of the settings storage, and
 * copies them to and from a connection backup as one comma-joined string.
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

public class ToggleDatabaseStorage {

    public static final String TOGGLE_SECTION_NAME = "Toggle";
    private final SettingsStorage settingsStorage;

    @Inject
    public ToggleDatabaseStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public Set<String> findAllToggles() {
        Set<String> toggles = new HashSet<>();
        SettingsStorageSection settingsStorageSection = settingsStorage
                .getSection(TOGGLE_SECTION_NAME);
        for (String key : settingsStorageSection.keySet()) {
            // A key counts only when its value reads as boolean true; a false value, or one with
            // no boolean reading, is left out.
            if (settingsStorageSection.get(key).getBoolean().or(false)) {
                toggles.add(key);
            }
        }
        return toggles;
    }

    public void setToggle(String toggleName, boolean value) {
        settingsStorage.setValue(StorageKey.forSectionAndKey(
                TOGGLE_SECTION_NAME, toggleName),
                StorageValue.fromBoolean(value));
    }

    public void backup(ConnectionBackupStorage toggleBackupStorage) {
        // Only enabled toggles are saved, so disabled entries are never restored later.
        Set<String> toggles = findAllToggles();
        toggleBackupStorage.put(TOGGLE_SECTION_NAME, StringUtils.joinAppendLast(toggles, ","));
    }

    public void restore(ConnectionBackupStorage toggleBackupStorage) {
        String togglesString = toggleBackupStorage.getString(TOGGLE_SECTION_NAME);
        // A missing or empty backup leaves storage untouched; restore only sets names to true and
        // never clears toggles already present.
        if (!StringUtils.isEmpty(togglesString)) {
            // For "a,b" this sets a and b to true; String.split drops trailing empty pieces, so a
            // trailing comma adds no empty name.
            FIterable.of(togglesString.split(",")).apply(new F<Void, String>() {
                @Override
                public Void f(String toggleName) {
                    setToggle(toggleName,true);
                    return null;
                }
            });
        }
    }
}
