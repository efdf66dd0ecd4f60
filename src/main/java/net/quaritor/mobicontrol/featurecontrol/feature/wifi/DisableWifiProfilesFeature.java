/*
 * Maps a stored boolean setting, under the key built from DisableWifiProfiles, onto
 * WifiProfilesManager. True disallows the use of Wi-Fi profiles and false allows it. The current
 * state is reported as the inverse of isAllowed, so true means profiles are blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.ApiCallInformation;
import net.quaritor.mobicontrol.logging.ApiCallTracker;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disables use of Wi-Fi profiles.
 */
public class DisableWifiProfilesFeature extends BooleanBaseFeature {

    private final WifiProfilesManager manager;

    /**
     * Constructor.
     *
     * @param settingsStorage settings storage
     * @param manager         Wi-Fi profiles feature manager
     */
    @Inject
    public DisableWifiProfilesFeature(final SettingsStorage settingsStorage, final WifiProfilesManager manager) {
        super(settingsStorage, createKey("DisableWifiProfiles"));
        this.manager = manager;
    }

    @Override
    public Boolean currentFeatureState() throws DeviceFeatureException {
        return !manager.isAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enable) throws DeviceFeatureException {
        // Records the call through ApiCallTracker before the manager is changed, passing the
        // inverted flag; for example, enable true is recorded as false. The record stays set even
        // if allow or disallow then throws.
        ApiCallTracker.setCallingApi(new ApiCallInformation("DisableWifiProfiles", !enable));
        if (enable) {
            manager.disallow();
        } else {
            manager.allow();
        }
    }
}
