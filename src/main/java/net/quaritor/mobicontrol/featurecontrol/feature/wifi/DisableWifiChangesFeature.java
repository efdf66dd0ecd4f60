/*
 * Maps a stored boolean setting, under the key built from DisableWifiChanges, onto
 * WifiChangesManager. True disallows changes to Wi-Fi settings and false allows them. The current
 * state is the inverse of isAllowed, so true means changes are blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.ApiCallInformation;
import net.quaritor.mobicontrol.logging.ApiCallTracker;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disables any changes to Wi-Fi settings
 */
public class DisableWifiChangesFeature extends BooleanBaseFeature {

    private final WifiChangesManager manager;

    /**
     * Constructor.
     *
     * @param settingsStorage settings storage
     * @param manager         Wi-Fi feature manager
     */
    @Inject
    public DisableWifiChangesFeature(final SettingsStorage settingsStorage, final WifiChangesManager manager) {
        super(settingsStorage, createKey("DisableWifiChanges"));
        this.manager = manager;
    }

    @Override
    public Boolean currentFeatureState() throws DeviceFeatureException {
        return !manager.isAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enable) throws DeviceFeatureException {
        // Records the call through ApiCallTracker before the manager is touched, passing the
        // inverse of the flag, so a request to block is recorded as false. The record is made even
        // if the manager call then throws.
        ApiCallTracker.setCallingApi(new ApiCallInformation("DisableWifiChanges", !enable));
        if (enable) {
            manager.disallow();
        } else {
            manager.allow();
        }
    }
}
