/*
 * Facade over lockdown storage, the lockdown processor and admin mode, used to turn kiosk mode on
 * and off. Enabling goes ahead only when a kiosk section is stored; it sets the persisted lockdown
 * flag and then runs the processor's apply with reporting. Disabling goes straight to the
 * processor's rollback. The remaining methods read or write LockdownStorage flags, or leave admin
 * mode.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(KioskHelper.class);

    private final Environment environment;
    private final AdminModeManager adminModeManager;
    private final LockdownProcessor lockdownProcessor;
    private final LockdownStorage lockdownStorage;

    @Inject
    KioskHelper(final Environment environment,
                final AdminModeManager adminModeManager,
                final LockdownProcessor lockdownProcessor,
                final LockdownStorage lockdownStorage) {
        this.environment = environment;
        this.adminModeManager = adminModeManager;
        this.lockdownProcessor = lockdownProcessor;
        this.lockdownStorage = lockdownStorage;
    }

    public boolean isKioskConfigured() {
        return lockdownStorage.isKioskSectionExists();
    }

    public boolean isKioskEnabled() {
        return lockdownStorage.isLockdownEnabled();
    }

    public boolean enableKioskMode() throws FeatureProcessorException {
        // Passes null kiosk info on to applyWithReporting.
        return enableKioskMode(null);
    }

    public boolean enableKioskMode(final KeyValueString kioskInfo) throws FeatureProcessorException {
        LOGGER.info("Notify kiosk app. Folder {} ", environment.getAppDataKioskFolder());
        // With no stored kiosk section, this returns false without changing the flag or calling
        // the processor.
        if (!lockdownStorage.isKioskSectionExists()) {
            return false;
        }
        LOGGER.debug("enabling lockdown...");
        // The flag is written before applyWithReporting, so the stored state reads enabled even if
        // apply then throws.
        lockdownStorage.setLockdownEnabled(true);
        lockdownProcessor.applyWithReporting(kioskInfo);
        return true;
    }

    public boolean disableKioskMode() throws FeatureProcessorException {
        return disableKioskMode(null);
    }

    /**
     * Returns true whenever the rollback does not throw; unlike enabling, it neither checks the
     * kiosk section nor clears the lockdown flag itself.
     */
    public boolean disableKioskMode(final KeyValueString kioskInfo) throws FeatureProcessorException {
        lockdownProcessor.rollbackWithReporting(kioskInfo);
        return true;
    }

    public void enterUserMode() {
        // Switches only when admin mode is active; otherwise the call does nothing.
        if (adminModeManager.isAdminMode()) {
            adminModeManager.enterUserMode();
        }
    }

    public void setKioskEnabledFlag(final boolean enabled) {
        lockdownStorage.setLockdownEnabled(enabled);
    }

    public void setLockdownConfigurationReceiveComplete() {
        lockdownStorage.setConfigurationFullyReceived();
    }
}
