/*
 * Applies, refreshes and removes the device restrictions that come with an enterprise lockdown
 * profile. startRestrictions disables launchers, unlocks the splash screen, disables the system UI
 * and then starts the inherited prevention for the profile. Stopping undoes prevention, then
 * launchers, then the system UI, and refreshing re-toggles the system UI and restarts prevention.
 * Launcher handling lives in two protected hooks that subclasses override, and the blacklist
 * processor used for prevention is chosen on each call from the soft-lockdown flag in
 * LockdownStorage.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseLockdownRestrictionsService extends BaseLockdownRestrictionsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseLockdownRestrictionsService.class);

    /**
     * Protected so that subclass launcher hooks can call disableLaunchers and enableLaunchers
     * directly.
     */
    protected final LockdownManager lockdownManager;

    private final ManualBlacklistProcessor hardBlacklistProcessor;
    private final ManualBlacklistProcessor softBlacklistProcessor;
    private final ApplicationControlManager applicationControlManager;
    /**
     * Protected so that subclasses can read the soft-lockdown flag; the same storage is also
     * passed to the superclass.
     */
    protected final LockdownStorage lockdownStorage;
    private final SplashScreenLockdownManager splashScreenLockdownManager;
    private final SystemUiManager systemUiManager;


    @Inject
    public EnterpriseLockdownRestrictionsService(final LockdownManager lockdownManager,
                                                 final ManualBlacklistProcessor hardBlacklistProcessor,
                                                 @Polling final ManualBlacklistProcessor softBlacklistProcessor,
                                                 final ApplicationControlManager applicationControlManager,
                                                 @Named("allowed Components") final List<String> allowedComponents,
                                                 @Named("Blocked Packages") final List<String> blockedPackages,
                                                 final ApplicationService applicationService,
                                                 final SamsungPackageDisablingService samsungPackageDisablingService,
                                                 final LockdownStorage lockdownStorage,
                                                 final SplashScreenLockdownManager splashScreenLockdownManager,
                                                 final SystemUiManager systemUiManager) {
        super(allowedComponents, blockedPackages, applicationService, samsungPackageDisablingService, lockdownStorage);
        this.lockdownManager = lockdownManager;
        this.hardBlacklistProcessor = hardBlacklistProcessor;
        this.softBlacklistProcessor = softBlacklistProcessor;
        this.applicationControlManager = applicationControlManager;
        this.lockdownStorage = lockdownStorage;
        this.splashScreenLockdownManager = splashScreenLockdownManager;
        this.systemUiManager = systemUiManager;
    }

    /**
     * A LockDownException from the launcher step ends the method before the splash screen, system
     * UI and prevention steps run.
     */
    @Override
    public void startRestrictions(final LockdownProfile profile) throws LockDownException {

        LOGGER.debug("begin applying lockdown restrictions");
        applyRestrictionToLaunchers();
        LOGGER.debug("splashScreenLockdownManager.unlockScreen()");
        splashScreenLockdownManager.unlockScreen();
        systemUiManager.disableSystemUi();
        startPrevention(profile);
        LOGGER.debug("end applying lockdown restrictions");
    }

    /**
     * Hook that disables launchers unconditionally; Enterprise50LockdownRestrictionsService
     * overrides it to depend on the soft-lockdown and Samsung flags.
     */
    protected void applyRestrictionToLaunchers() throws LockDownException {
        lockdownManager.disableLaunchers();
    }

    @Override
    public void stopRestrictions(final LockdownProfile profile) {
        // Any exception from stopping, checked or unchecked, is logged and swallowed, so callers
        // never see a failure; because the steps run in sequence, a failure in one step skips the
        // steps after it.
        try {
            doStopRestrictions();
        } catch (Exception ex) {
            LOGGER.error("failed to stop restrictions!", ex);
        }
    }

    @Override
    public void refreshRestrictions(final LockdownProfile profile) {
        LOGGER.debug("begin refreshing lockdown restrictions");
        // Enabling and then disabling the system UI re-applies the block; unlike
        // startRestrictions, the launchers and the splash screen are left alone.
        systemUiManager.enableSystemUi();
        systemUiManager.disableSystemUi();
        startPrevention(profile);
        LOGGER.debug("end refreshing lockdown restrictions");
    }

    private void doStopRestrictions() throws LockDownException {
        LOGGER.debug("begin stopping lockdown restrictions");
        // Prevention is stopped first, then launchers are restored, and the system UI is restored
        // last.
        stopPrevention();
        removeRestrictionFromLaunchers();
        systemUiManager.enableSystemUi();
        LOGGER.debug("end stopping lockdown restrictions");
    }

    /**
     * Counterpart of applyRestrictionToLaunchers; subclasses that override one hook should
     * override the other with the same condition.
     */
    protected void removeRestrictionFromLaunchers() throws LockDownException {
        lockdownManager.enableLaunchers();
    }

    @Override
    protected void enableNewWhitelistedPackages(final Collection<String> packageNames) {
        // Each package is handled on its own: a failure for one is logged and the loop moves on to
        // the rest, and an empty collection does nothing.
        for (String pkg : packageNames) {
            try {
                applicationControlManager.enableApplicationLaunch(pkg);
            } catch (ApplicationControlManagerException e) {
                LOGGER.error("Failed to disable app!", e);
            }
        }
    }

    @Override
    protected ManualBlacklistProcessor getManualBlacklistProcessor() {
        // Chosen on every call, so switching between soft and hard lockdown in storage takes
        // effect at the next call without rebuilding this service.
        if (lockdownStorage.isSoftLockdownEnabled()) {
            return softBlacklistProcessor;
        } else {
            return hardBlacklistProcessor;
        }
    }
}
