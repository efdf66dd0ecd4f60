/*
 * Reads two boolean flags from the InstalledApplications section of settings storage and supplies
 * defaults when a flag is absent. System apps are shown unless the flag says to hide them. Apps
 * without a launcher are shown unless their flag is explicitly false.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Setting storage layer for retrieve the app control settings related to installed applications list
 */
public class InstalledAppsSettingsStorage {

    private static final String INSTALLED_APPLICATIONS = "InstalledApplications";

    private static final StorageKey HIDE_SYS_APPS_MODE = StorageKey.forSectionAndKey(INSTALLED_APPLICATIONS, "HideSystemApps");
    private static final StorageKey SHOW_APS_WITHOUT_LAUNCHER_MODE = StorageKey.forSectionAndKey(INSTALLED_APPLICATIONS, "ShowAppsWithoutLauncher");


    private final SettingsStorage settingsStorage;

    @Inject
    public InstalledAppsSettingsStorage(SettingsStorage settingsStorage) {
            this.settingsStorage = settingsStorage;
    }


    public boolean shouldHideSystemApps() {
        // An absent or non-boolean value falls back to false through Optional.or, so system apps
        // stay visible by default.
        return settingsStorage.getValue(HIDE_SYS_APPS_MODE).getBoolean().or(false);
    }

    public boolean shouldHideAppsWithoutLauncher() {
        // Inverts the stored "show" flag; because the show flag defaults to true, hiding defaults
        // to false.
        return !shouldShowAppsWithoutLauncher();
    }

    private boolean shouldShowAppsWithoutLauncher() {
        return settingsStorage.getValue(SHOW_APS_WITHOUT_LAUNCHER_MODE).getBoolean().or(true);

    }
}
