/*
 * Thin facade that forwards each call to ConnectionSettingsBackupStorage: restoring backed-up
 * settings, wiping, writing or deleting single keys, storing the root certificate, and logging
 * what is stored. It holds no state of its own, so key format rules and the handling of failed
 * commits all come from the storage.
 */
package net.quaritor.mobicontrol.connectionbackup;

import com.google.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to store and retrieve un-obfuscated connection settings from shared preferences,
 * so that they can be restored from the backup.
 */
public class ConnectionSettingsBackupService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionSettingsBackupService.class);

    private final ConnectionSettingsBackupStorage connectionSettingsBackupStorage;

    @Inject
    public ConnectionSettingsBackupService(final ConnectionSettingsBackupStorage connectionSettingsBackupStorage){
        this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;
    }

    public void loadConfigurationFromBackupStorage() {
        connectionSettingsBackupStorage.restoreFromBackup();
    }

    public void wipe() {
        connectionSettingsBackupStorage.wipe();
    }

    public void write(final String key, final String value){
        // The key must parse as a StorageKey; otherwise the storage logs an error and nothing is
        // written.
        connectionSettingsBackupStorage.backupString(key, value);
    }

    public void delete(final String key) {
        connectionSettingsBackupStorage.deleteKey(key);
    }

    public void backupRootCert(final String certString) {
        connectionSettingsBackupStorage.backupRootCA(certString);
    }

    public void logStoredValues() {
        // Writes every backed-up key and value to the debug log, including any stored certificate
        // text.
        for (Map.Entry<String, String> entry : connectionSettingsBackupStorage.getStringMap().entrySet()) {
            LOGGER.debug("{} {}", entry.getKey(), entry.getValue());
        }
    }
}
