/*
 * Controls whether a package can launch by editing one manual blacklist profile named "Generic".
 * Enabling and disabling each load the profile, change its blocked components, and then apply the
 * whole profile again through the processor from the superclass. The launch check reads the same
 * profile, so it reflects what those calls last applied.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericApplicationControlManager extends ApplicationControlManagerWithSettingsControl {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericApplicationControlManager.class);

    /**
     * Profile name shared by all three methods; changing it moves reads and writes to a different
     * profile.
     */
    private static final String GENERIC_BLACKLIST = "Generic";

    @Inject
    public GenericApplicationControlManager(
            final ManualBlacklistProcessor manualBlacklistProcessor,
            final NeverBlockListManager neverBlockListManager
    ) {
        super(manualBlacklistProcessor, neverBlockListManager);
    }

    @Override
    public void doDisableApplicationLaunch(final String packageName) {
        LOGGER.debug("begin - packageName: {}", packageName);
        final ManualBlacklistProcessor manualBlacklistProcessor = getManualBlacklistProcessor();
        // Read-modify-apply: the profile is fetched, changed in memory, then handed back as a
        // whole. The change is only passed to the processor through applyProfile.
        final BlackListProfile profile = manualBlacklistProcessor.getProfile(GENERIC_BLACKLIST);
        profile.addBlockedComponent(packageName);
        manualBlacklistProcessor.applyProfile(profile);
        LOGGER.debug("end");
    }

    @Override
    public void doEnableApplicationLaunch(final String packageName) {

        LOGGER.debug("- begin - packageName: {}", packageName);
        final ManualBlacklistProcessor manualBlacklistProcessor = getManualBlacklistProcessor();
        final BlackListProfile profile = manualBlacklistProcessor.getProfile(GENERIC_BLACKLIST);
        // Mirrors doDisableApplicationLaunch, removing the package from the same profile before it
        // is applied again.
        profile.removeBlockedComponent(packageName);
        manualBlacklistProcessor.applyProfile(profile);
        LOGGER.debug("- end");
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        LOGGER.debug("packageName: {}", packageName);

        // Launch counts as enabled exactly when the package is not blocked in the Generic profile.
        return !getManualBlacklistProcessor().isPackageBlocked(GENERIC_BLACKLIST, packageName);

    }
}
