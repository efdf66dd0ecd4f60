package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The platform licence's state as its activation left it; without an activation it is not activated.
 */
public class MdmLicenseState {
    static final StorageKey STATE = StorageKey.forSectionAndKey("MdmLicense", "State");

    private final SettingsStorage settingsStorage;

    @Inject
    public MdmLicenseState(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public LicenseState getLicenseState() {
        final String state = settingsStorage.getValue(STATE).getString().or(LicenseState.NOT_ACTIVATED.name());
        for (final LicenseState licenseState : LicenseState.values()) {
            if (licenseState.name().equals(state)) {
                return licenseState;
            }
        }
        return LicenseState.INVALID;
    }

    public void setLicenseState(final LicenseState state) {
        settingsStorage.setValue(STATE, StorageValue.fromString(state.name()));
    }

    public boolean isLicenseActivated() {
        return getLicenseState() == LicenseState.ACTIVATED;
    }
}
