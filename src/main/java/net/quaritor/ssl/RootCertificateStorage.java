/*
 * Persists root CA certificates and TLS-related flags in the settings storage. Certificates sit in
 * two sections, MCCAs and EntCAs, under keys CA1, CA2 and so on. The legacy root CA, the TLS mode,
 * the TLS flag and the user-trusted flag sit in the Comm section. storeAllCertificates clears both
 * sections and the TLS mode key before writing, so a new list replaces the old one rather than
 * merging with it. backup and restore copy the legacy CA, the TLS mode and both sections to and
 * from a ConnectionBackupStorage, with each section flattened into one KeyValueString.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.Constants;
import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootCertificateStorage {

    public static final String MC_ROOT_CERT_SECTION = "MCCAs";
    public static final String ENT_ROOT_CERT_SECTION = "EntCAs";

    static final String TLS_MODE = "TLSMode";

    /**
     * Key of a single legacy root CA string. getRootCaAndDelete reads it once and removes it, and
     * backup and restore carry it across.
     */
    public static final StorageKey LEGACY_FULL_COMM_ROOT_CA_CERT = StorageKey.forSectionAndKey(
            "Comm", "RootCA_Cert");

    static final StorageKey TLS_MODE_STORAGE_KEY = StorageKey.forSectionAndKey("Comm", TLS_MODE);

    private static final StorageKey USER_TRUSTED_KEY = StorageKey.forSectionAndKey(
            "Comm", "userTrusted");

    /**
     * Default that getTlsMode returns when no mode is stored, and therefore also the value backup
     * writes in that case.
     */
    static final int ALL_TLS_MODES = 7;

    /**
     * Key that storeRootCaForInstaller writes to. setCerts gives the first certificate of a list
     * this same key, so both writers share the first slot of the MCCAs section.
     */
    private static final String ROOT_CERTIFICATION = "CA1";

    private static final String CA_PREFIX = "CA";

    private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateStorage.class);
    private final SettingsStorage storage;

    @Inject
    public RootCertificateStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * @return stored TLS mode, or ALL_TLS_MODES when none is stored
     */
    public int getTlsMode() {
        return storage.getValue(Constants.TLS_MODE_STORAGE_KEY).getInteger().or(ALL_TLS_MODES);
    }

    /**
     * The value is removed as soon as it is read. Only the first call after it is set returns it,
     * and later calls return null.
     */
    public String getRootCaAndDelete() {
        final Optional<String> rootCertificateOption = storage.getValue(LEGACY_FULL_COMM_ROOT_CA_CERT).getString();
        if (rootCertificateOption.isPresent()) {
            storage.deleteKey(LEGACY_FULL_COMM_ROOT_CA_CERT);
        }
        return rootCertificateOption.orNull();
    }

    /**
     * Saves the cert and sets TLS to 1.
     */
    public void storeRootCaForInstaller(String rootCa) {
        // Unlike storeAllCertificates, nothing is cleared first, so other CA keys already in MCCAs
        // and the whole EntCAs section remain.
        StorageValue value = StorageValue.fromString(rootCa);
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLS"), StorageValue.fromInt(1));

        storage.setValue(StorageKey.forSectionAndKey(MC_ROOT_CERT_SECTION, ROOT_CERTIFICATION), value);
    }

    /**
     * Store the list in settings db.
     */
    public void storeAllCertificates(String[] certificates) {
        // Clearing first removes CA keys beyond the new list's length. For example, an old CA3 is
        // dropped when only two certificates arrive. It also drops the enterprise section and the
        // TLS mode key.
        clear();
        storage.setValue(StorageKey.forSectionAndKey("Comm", "TLS"), StorageValue.fromInt(1));
        setCerts(MC_ROOT_CERT_SECTION, CA_PREFIX, certificates);
    }

    public List<String> getMcRootCertsFromStorage() {
        return importCerts(MC_ROOT_CERT_SECTION);
    }

    public List<String> getEnterpriseRootCertsFromStorage() {
        return importCerts(ENT_ROOT_CERT_SECTION);
    }

    /**
     * Removes both certificate sections and the TLS mode key. The legacy root CA and the
     * user-trusted flag are left as they are.
     */
    public void clear() {
        storage.deleteSection(RootCertificateStorage.ENT_ROOT_CERT_SECTION);
        storage.deleteSection(RootCertificateStorage.MC_ROOT_CERT_SECTION);
        storage.deleteKey(TLS_MODE_STORAGE_KEY);
    }

    public boolean isUserTrusted() {
        return storage.getValue(RootCertificateStorage.USER_TRUSTED_KEY).getBoolean().or(false);
    }

    public void setUserTrusted(boolean userTrusted) {
        storage.setValue(USER_TRUSTED_KEY, StorageValue.fromBoolean(userTrusted));
    }

    public void backup(ConnectionBackupStorage backupStorage) {
        final Optional<String> legacyRootCa = storage.getValue(LEGACY_FULL_COMM_ROOT_CA_CERT).getString();
        if (legacyRootCa.isPresent()) {
            // The or("") default is not reached here, because presence was checked just above.
            backupStorage.put(LEGACY_FULL_COMM_ROOT_CA_CERT.getKey(), legacyRootCa.or(""));
        }

        // Always written, so a backup taken with no stored mode carries 7, and restoring it then
        // stores 7 explicitly.
        backupStorage.put(TLS_MODE_STORAGE_KEY.getKey(), getTlsMode());
        backupSection(MC_ROOT_CERT_SECTION, backupStorage);
        backupSection(ENT_ROOT_CERT_SECTION, backupStorage);
    }

    public void restore(ConnectionBackupStorage backupStorage) {

        // Restore writes over matching keys without clearing first, so certificate keys that are
        // in storage but absent from the backup survive.
        final Optional<String> rootCaOption = Optional.fromNullable(backupStorage.getString(LEGACY_FULL_COMM_ROOT_CA_CERT.getKey()));
        if (rootCaOption.isPresent()) {
            setLegacyRootCa(rootCaOption.get());
        }

        // containsKey guards getInt, so a backup without a TLS mode leaves the currently stored
        // mode untouched.
        if (backupStorage.containsKey(TLS_MODE_STORAGE_KEY.getKey())) {
            setTlsMode(backupStorage.getInt(TLS_MODE_STORAGE_KEY.getKey()));
        }

        restoreSection(MC_ROOT_CERT_SECTION, backupStorage);
        restoreSection(ENT_ROOT_CERT_SECTION, backupStorage);
    }

    void setTlsMode(int tlsMode) {
        storage.setValue(Constants.TLS_MODE_STORAGE_KEY, StorageValue.fromInt(tlsMode));
    }

    /**
     * @param prefix key prefix, numbered from 1 (e.g. CA1, CA2)
     */
    private void setCerts(String section, String prefix, String[] certs) {
        // Numbering advances only for non-empty entries. For example, the array a, empty, b
        // becomes CA1=a and CA2=b, with no gap.
        int counter = 1;

        for (String cert : certs) {
            if (!StringUtils.isEmpty(cert)) {
                storage.setValue(StorageKey.forSectionAndKey(section, prefix + counter), StorageValue.fromString(cert));
                counter++;
            }
        }

    }

    private void setLegacyRootCa(String rootCa) {
        storage.setValue(LEGACY_FULL_COMM_ROOT_CA_CERT, StorageValue.fromString(rootCa));
    }

    /**
     * Collects the non-empty string values of a section in the order its key set yields them. Null
     * or empty values are skipped, and an empty section gives an empty list.
     */
    private List<String> importCerts(String section) {
        SettingsStorageSection settingsStorageSection = storage.getSection(section);

        final List<String> certs = new ArrayList<String>();
        //If the section is empty, don't bother, keep whatever we already have.
        if (settingsStorageSection.size() == 0) {
            LOGGER.info("empty, nothing to import.  Keeping previous certs section[{}]", section);
        } else {
            for (String key : settingsStorageSection.keySet()) {
                final String cert = settingsStorageSection.get(key).getString().orNull();
                if (!StringUtils.isEmpty(cert)) {
                    certs.add(cert);
                }
            }
        }
        return certs;
    }

    private void backupSection(String sectionName, ConnectionBackupStorage backupStorage) {
        final SettingsStorageSection settingsStorageSection = storage.getSection(sectionName);
        // Every key and value of the section is packed into one KeyValueString. That string is
        // stored under the name the section reports, and restoreSection later looks it up by
        // section name.
        KeyValueString keyValueString = new KeyValueString();
        for (String storageKey : settingsStorageSection.keySet()) {
            keyValueString.addString(storageKey, settingsStorageSection.get(storageKey).getString().orNull());
        }
        backupStorage.put(settingsStorageSection.getName(), keyValueString.toString());
    }

    private void restoreSection(String sectionName, ConnectionBackupStorage backupStorage) {
        final Optional<String> sectionStringOption = Optional.fromNullable(backupStorage.getString(sectionName));

        if (sectionStringOption.isPresent()) {
            KeyValueString keyValueString = new KeyValueString(sectionStringOption.get());
            // Each value is cast to String, which relies on the parsed values being strings as
            // backupSection added them with addString. Each entry goes back into the same section
            // under its original key.
            for (Map.Entry<String, Object> entry : keyValueString.getHashtable().entrySet()) {
                final StorageKey key = StorageKey.forSectionAndKey(sectionName, entry.getKey());
                final StorageValue value = StorageValue.fromString((String) entry.getValue());
                storage.setValue(key, value);
            }
        }
    }
}
