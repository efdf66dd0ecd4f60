/*
 * Adjusts the enterprise lockdown restrictions so that launchers are disabled and re-enabled only
 * when neither Samsung package disabling nor soft lockdown is active. It inherits the start,
 * refresh and stop sequence from EnterpriseLockdownRestrictionsService and overrides just the two
 * launcher hooks that this sequence calls. In soft lockdown it records the current default home
 * launcher instead of disabling launchers. Both hooks read their flags from
 * SamsungPackageDisablingService and the shared LockdownStorage at the moment they are called.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.Polling;
import net.quaritor.mobicontrol.launcher.HomeLauncherManager;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

public class Enterprise50LockdownRestrictionsService extends EnterpriseLockdownRestrictionsService {

    /**
     * Kept here as well as being handed to the superclass chain, so the launcher hooks can check
     * whether Samsung package disabling is on.
     */
    private final SamsungPackageDisablingService samsungPackageDisablingService;
    private final HomeLauncherManager homeLauncherManager;

    @Inject
    public Enterprise50LockdownRestrictionsService(final LockdownManager lockdownManager,
                                                   final ManualBlacklistProcessor hardBlacklistProcessor,
                                                   @Polling final ManualBlacklistProcessor softBlacklistProcessor,
                                                   final ApplicationControlManager applicationControlManager,
                                                   @Named("allowed Components") final List<String> allowedComponents,
                                                   @Named("Blocked Packages") final List<String> blockedPackages,
                                                   final ApplicationService applicationService,
                                                   final SamsungPackageDisablingService samsungPackageDisablingService,
                                                   final LockdownStorage lockdownStorage,
                                                   final SplashScreenLockdownManager splashScreenLockdownManager,
                                                   final HomeLauncherManager homeLauncherManager,
                                                   final SystemUiManager systemUiManager) {
        super(lockdownManager, hardBlacklistProcessor, softBlacklistProcessor,
                applicationControlManager, allowedComponents, blockedPackages, applicationService,
                samsungPackageDisablingService, lockdownStorage, splashScreenLockdownManager, systemUiManager);
        this.samsungPackageDisablingService = samsungPackageDisablingService;
        // Used only in soft lockdown, to remember the default home before restrictions start.
        this.homeLauncherManager = homeLauncherManager;
    }

    @Override
    protected void applyRestrictionToLaunchers() throws LockDownException {
        // Soft lockdown keeps launchers enabled, so the current default home is saved instead.
        if (lockdownStorage.isSoftLockdownEnabled()) {
            homeLauncherManager.saveCurrentDefaultHome();
        }
        // Launchers are disabled only in hard lockdown with Samsung package disabling off; if
        // either flag is true, this step does nothing.
        if (!samsungPackageDisablingService.isSamsungPackageDisablingEnabled() && !lockdownStorage.isSoftLockdownEnabled()) {
            lockdownManager.disableLaunchers();
        }
    }

    @Override
    protected void removeRestrictionFromLaunchers() throws LockDownException {
        // Same condition as the apply hook, read again at removal time, so launchers are
        // re-enabled only if neither flag changed since they were disabled.
        if (!samsungPackageDisablingService.isSamsungPackageDisablingEnabled() && !lockdownStorage.isSoftLockdownEnabled()) {
            lockdownManager.enableLaunchers();
        }
    }
}
