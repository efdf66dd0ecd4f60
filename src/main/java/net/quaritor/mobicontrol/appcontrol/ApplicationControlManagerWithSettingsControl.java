/*
 * Turns the settings application off and on through the manual blacklist processor. Disabling
 * applies a dedicated blacklist profile that blocks the settings package, and enabling removes
 * that profile by the same name.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

public abstract class ApplicationControlManagerWithSettingsControl extends BaseApplicationControlManager {

    protected final ManualBlacklistProcessor manualBlacklistProcessor;

    protected ApplicationControlManagerWithSettingsControl(
            final ManualBlacklistProcessor manualBlacklistProcessor,
            final NeverBlockListManager neverBlockListManager) {
        super(neverBlockListManager);
        this.manualBlacklistProcessor = manualBlacklistProcessor;
    }

    public ManualBlacklistProcessor getManualBlacklistProcessor() {
        return manualBlacklistProcessor;
    }

    @Override
    protected void doDisableSettingsApplication() {
        // The profile name given here is the key that doEnableSettingsApplication removes, so both
        // methods must keep using the same Defaults constant.
        manualBlacklistProcessor.applyProfile(BlackListProfile.create(Defaults.SETTINGS_MANUAL_BLACKLIST_PROFILE)
                .addBlockedComponent(Defaults.SETTINGS_PACKAGE_NAME));
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        manualBlacklistProcessor.removeProfile(Defaults.SETTINGS_MANUAL_BLACKLIST_PROFILE);
    }
}
