/*
 * Guice provider that creates a DatabaseSettingsStorage from the injected database helper and
 * settings cipher. Each get() builds a new instance, but SettingsModule's singleton scope means
 * Guice calls it once for the binding.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public class SettingsStorageProvider implements Provider<SettingsStorage> {

    private final DatabaseHelper databaseHelper;
    private final SettingsStorageCipher settingsStorageCipher;

    @Inject
    public SettingsStorageProvider(final DatabaseHelper databaseHelper, final SettingsStorageCipher settingsStorageCipher) {
        this.databaseHelper = databaseHelper;
        this.settingsStorageCipher = settingsStorageCipher;
    }

    @Override
    public SettingsStorage get() {
        return new DatabaseSettingsStorage(databaseHelper, settingsStorageCipher);
    }
}
