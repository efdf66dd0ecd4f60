package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform vendor's licence activation service, which can't be had here: every activation is
 * refused and the licence is marked invalid.
 */
public class RefusingLicenseActivationManager implements LicenseActivationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RefusingLicenseActivationManager.class);

    private final MdmLicenseState mdmLicenseState;

    @Inject
    public RefusingLicenseActivationManager(final MdmLicenseState mdmLicenseState) {
        this.mdmLicenseState = mdmLicenseState;
    }

    @Override
    public void activateLicense(final String license) {
        LOGGER.warn("licence activation refused: no licence service");
        mdmLicenseState.setLicenseState(LicenseState.INVALID);
    }
}
