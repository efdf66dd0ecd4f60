/*
 * Reads and writes a license key, a license state and a child license in a settings storage, under
 * three keys that the subclass supplies. No value is cached in a field, so each getter reflects
 * the latest write to that storage. clean removes the key and the state but leaves the child
 * license, which only setChildLicense(null) or wipe with that key removes.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * A base class for antivirus license storage.
 */
public class BaseLicenseStorage {

    public static final String LICENSE_KEY_NAME = "license_key"; //$NON-NLS-1$
    public static final String LICENSE_STATE_NAME = "license_state"; //$NON-NLS-1$
    public static final String CHILD_LICENSE_NAME = "child_license_key"; //$NON-NLS-1$
    public static final String SHIELD_SECTION = "Shield"; //$NON-NLS-1$
    public static final String FAKE_CHILD_LICENSE = "fakeKey";//$NON-NLS-1$
    protected final SettingsStorage storage;
    private final StorageKey licenseState;
    private final StorageKey licenseKey;
    private final StorageKey childLicense;


    /**
     * The three keys are kept exactly as given, and the storage is protected so subclasses can
     * reach other entries too.
     */
    protected BaseLicenseStorage(final SettingsStorage storage, final StorageKey licenseKey, final StorageKey licenseState, StorageKey childLicense) {
        this.storage = storage;
        this.licenseState = licenseState;
        this.licenseKey = licenseKey;
        this.childLicense = childLicense;
    }

    /**
     * Synchronized together with setLicenseKey and clean, so these three do not interleave on one
     * instance. The state and child-license methods are not synchronized.
     */
    public synchronized Optional<String> getLicenseKey() {
        return storage.getValue(licenseKey).getString();
    }

    public synchronized void setLicenseKey(String key) {
        storage.setValue(licenseKey, StorageValue.fromString(key));
    }

    public void setLicenseState(final LicenseState state) {
        storage.setValue(licenseState, StorageValue.fromInt(state.getValue()));
    }

    public Optional<LicenseState> getState() {
        // A missing state is read as 0 before conversion, so an absent entry and a stored 0 give
        // the same result.
        int currentLicenseState = storage.getValue(licenseState).getInteger().or(0);
        return LicenseState.of(currentLicenseState);
    }

    public Optional<String> getChildLicense() {
        return storage.getValue(childLicense).getString();
    }

    public void setChildLicense(final String license) {
        // A null license deletes the entry instead of writing it, so getChildLicense then yields
        // absent.
        if (license == null) {
            storage.deleteKey(childLicense);
        } else {
            storage.setValue(childLicense, StorageValue.fromString(license));
        }
    }

    /**
     * Deletes whatever key is passed in, not only the three keys held here.
     */
    public void wipe(final StorageKey key) {
        storage.deleteKey(key);
    }

    /**
     * Wipes license and clears local storage.
     */
    public synchronized void clean() {
        storage.deleteKey(licenseKey);
        storage.deleteKey(licenseState);
    }

    /**
     * Checks whether a license key is stored.
     *
     * @return boolean indicating that license key is available
     */
    public boolean isLicenseAvailable() {
        // True exactly when getLicenseKey yields a value; the stored state is not consulted.
        return getLicenseKey().isPresent();
    }
}
