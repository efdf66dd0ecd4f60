package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

/**
 * The platform licence's state as its activation left it; without an activation it is not activated. It is kept in a
 * store of its own, out of the reach of the agent's settings (scripts, server messages, configuration sections).
 */
public class MdmLicenseState {
    static final String STATE = "State";

    private final PrefsStorage preferences;

    @Inject
    public MdmLicenseState(final DeviceStorageProvider deviceStorageProvider) {
        preferences = deviceStorageProvider.getStorage("MdmLicense");
    }

    public LicenseState getLicenseState() {
        final String state = preferences.getString(STATE, LicenseState.NOT_ACTIVATED.name());
        for (final LicenseState licenseState : LicenseState.values()) {
            if (licenseState.name().equals(state)) {
                return licenseState;
            }
        }
        return LicenseState.INVALID;
    }

    public void setLicenseState(final LicenseState state) {
        preferences.applyTransaction(new PrefsTransaction(false).addString(STATE, state.name()));
    }

    public boolean isLicenseActivated() {
        return getLicenseState() == LicenseState.ACTIVATED;
    }
}
