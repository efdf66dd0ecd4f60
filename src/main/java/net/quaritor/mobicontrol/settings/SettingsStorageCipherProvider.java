/*
 * Builds an AesSettingsStorageCipher backed by the key file dbkey in the app data folder; that
 * file is read or created only on the cipher's first use.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.environment.Environment;

public class SettingsStorageCipherProvider implements Provider<SettingsStorageCipher> {

    public static final String DB_KEY_FILE = "dbkey";
    private final Environment environment;

    @Inject
    public SettingsStorageCipherProvider(final Environment environment) {
        this.environment = environment;
    }

    @Override
    public SettingsStorageCipher get() {
        // The folder string and file name are joined with no separator added, so a folder of
        // files/ yields files/dbkey.
        File keyFile = new File(environment.getAppDataFolder() + DB_KEY_FILE);
        return new AesSettingsStorageCipher(keyFile);
    }
}
