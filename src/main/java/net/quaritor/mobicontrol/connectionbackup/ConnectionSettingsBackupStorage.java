/*
 * Keeps a copy of connection settings in a preferences store apart from the main settings storage,
 * and can copy them back. A full backup takes the connection settings map (only keys not yet
 * backed up), replaces the MCCAs and EntCAs sections, then writes the deployment server host.
 * Restore copies every preferences key except the backup index into the settings storage. Each
 * write goes through commitChanges, which logs but does not throw when a commit fails.
 */
package net.quaritor.mobicontrol.connectionbackup;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import net.quaritor.comm.connectionsettings.DefaultConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;
import net.quaritor.ssl.RootCertificateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores connection settings in shared preferences.
 * We store unobfuscated key values in SharedPreferences
 */
public class ConnectionSettingsBackupStorage {
    /**
     * Key under which the deployment server host name is kept, used both when backing up and by
     * getBackupDs.
     */
    static final StorageKey DS_STORAGE_KEY = DeploymentServerStorage.getPrimaryDsKeyAt(1);
    /**
     * Excluded from restore so it is never copied into settings storage as a setting.
     */
    private static final String BACKUP_INDEX = "backupIndex";
    private static final String EMPTY = "";
    private static final String STORAGE_KEY = "connectionSettingsBackup";

    private static final Logger LOGGER =  LoggerFactory.getLogger(ConnectionSettingsBackupStorage.class);

    private final SettingsStorage settingsStorage;
    private final PrefsStorage prefsStorage;

    @Inject
    ConnectionSettingsBackupStorage(final DeviceStorageProvider deviceStorageProvider,
                                           final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.prefsStorage = deviceStorageProvider.getStorage(STORAGE_KEY);
    }

    /**
     * Backup deployment server to shared pref storage.
     *
     * @param deploymentServer deployment server host name.
     */
    void backupDeploymentServer(final String deploymentServer) {
        LOGGER.debug("backing up to shared prefs and settings storage");
        backupAllToSharedPreferences(deploymentServer);
    }

    void restoreFromBackup() {
        LOGGER.debug("restoring from backup to setting storage");
        restoreAllToSettingsStorage();
    }

    void wipe() {
        LOGGER.debug("wiping backup from shared prefs");
        // An empty transaction built with true is committed; the wipe comes from that flag, as no
        // keys are named.
        commitChanges(new PrefsTransaction(true));
    }

    void backupString(final String key, final String value){
        try{
            final StorageKey storageKey = StorageKey.fromString(key);
            // Parsing both validates the format and sets the stored key: what is written is
            // storageKey.toKeyString(), not the raw input.
            backupStringInternal(getSharedPreferencesKey(storageKey), value);
        }
        catch (IllegalArgumentException e){
            // A malformed key is logged and dropped; callers get no exception.
            LOGGER.error("invalid key. Must be of the format: <Section>.<Key>");
        }
    }

    void deleteKey(final String key){
        LOGGER.debug("deleting key: {}", key);
        // Unlike backupString, the key is removed exactly as given, with no parsing.
        commitChanges(new PrefsTransaction(false).removeKey(key));
    }

    Map<String, String> getStringMap(){
        return prefsStorage.getStringMap();
    }

    void backupRootCA(final String rootCertString) {
        backupStringInternal(getSharedPreferencesKey(RootCertificateStorage.LEGACY_FULL_COMM_ROOT_CA_CERT), rootCertString);
    }

    public Optional<String> getBackupDs() {
        // Absent when no host name has been backed up.
        return Optional.fromNullable(prefsStorage.getString(getSharedPreferencesKey(DS_STORAGE_KEY), null));
    }

    private void backupDsHostName(String deploymentServer) {
        backupStringInternal(getSharedPreferencesKey(DS_STORAGE_KEY), deploymentServer);
    }

    private void backupConnectionSettings() {
        Map<String, String> backedUpValuesMap = DefaultConnectionSettings.getConnectionSettingsMap(settingsStorage);
        for (Map.Entry<String, String> entry : backedUpValuesMap.entrySet()) {
            final String key = entry.getKey();
            // Existing backups win: a key already in preferences is not overwritten by the current
            // setting, so repeated full backups keep the first value stored.
            if(!prefsStorage.containsKey(key)) {
                // Each entry commits its own transaction, so a failure part-way leaves earlier
                // entries written.
                backupStringInternal(key, entry.getValue());
            }
        }
    }

    private void commitChanges(final PrefsTransaction prefsTransaction) {
        // The boolean from applyTransaction is only logged; callers cannot tell that a write
        // failed.
        if (prefsStorage.applyTransaction(prefsTransaction)) {
            LOGGER.debug("Successfully saved changes to SharedPreferences ");
        } else {
            LOGGER.error("failed to commit changes to SharedPreferences ");
        }
    }

    private void restoreAllToSettingsStorage() {
        LOGGER.debug("Restoring all to settings storage");
        final Set<String> keysToRestore = prefsStorage.getAllKeys();
        // The index key is dropped so it is not written into settings storage.
        keysToRestore.remove(BACKUP_INDEX);

        for (String key : keysToRestore) {
            // A key with no string value reads as the empty string.
            final String value = prefsStorage.getString(key, EMPTY);
            // A key that StorageKey.fromString rejects raises IllegalArgumentException here, which
            // is not caught, ending the restore with earlier keys already set.
            settingsStorage.setValue(StorageKey.fromString(key), StorageValue.fromString(value));
        }
    }

    private static String getSharedPreferencesKey(final StorageKey storageKey) {
        return storageKey.toKeyString();
    }

    private void backupRootCertificates() {
        // Each call replaces the whole section in preferences rather than merging into it.
        backupSection("MCCAs");
        backupSection("EntCAs");
    }

    private void backupStringInternal(final String key, final String value){
        commitChanges(new PrefsTransaction(false).addString(key, value));
    }

    private void backupAllToSharedPreferences(final String deploymentServer) {
        backupConnectionSettings();
        backupRootCertificates();
        // The host name is written last and always overwrites any earlier one, unlike the settings
        // map entries.
        backupDsHostName(deploymentServer);
    }

    /**
     * Takes a section name such as "MCCAs" and stores all key values
     * in the {@link #settingsStorage} to {@link #prefsStorage}.
     *
     * @param sectionName name of section to backup
     */
    public void backupSection(final String sectionName) {
        // Clearing first removes keys for entries no longer in the section, so the backup mirrors
        // the section as it is now.
        removeKeysFromSharedPrefsStartingWith(sectionName);
        writeSectionToSharedPrefs(sectionName);
    }

    public void deleteFromBackup(final String sectionName) {
        removeKeysFromSharedPrefsStartingWith(sectionName);
    }

    private void writeSectionToSharedPrefs(final String sectionName) {
        Set<String> keys = settingsStorage.getSection(sectionName).keySet();
        for (final String key : keys) {
            final StorageKey storageKey = StorageKey.forSectionAndKey(sectionName, key);
            Optional<String> value = settingsStorage.getValue(storageKey).getString();
            if (value.isPresent()) {
                // Goes through backupString, so each key is parsed again and committed in its own
                // transaction.
                backupString(storageKey.toKeyString(), value.get());
            } else {
                // Entries without a string value are skipped and stay absent, since the section
                // was cleared first.
                LOGGER.error("database value not present, not backing up {}", storageKey.toKeyString());
            }
        }
    }

    private void removeKeysFromSharedPrefsStartingWith(final String startsWith) {
        final Set<String> allKeys = prefsStorage.getAllKeys();
        final PrefsTransaction prefsTransaction = new PrefsTransaction(false);
        for (final String key : allKeys) {
            // Plain prefix match: a name such as "MCCAs" also removes keys of any section whose
            // name starts with it.
            if (key.startsWith(startsWith)) {
                prefsTransaction.removeKey(key);
            }
        }

        // All matching keys go into one transaction; with none matching, an empty transaction is
        // still committed.
        commitChanges(prefsTransaction);
    }
}
