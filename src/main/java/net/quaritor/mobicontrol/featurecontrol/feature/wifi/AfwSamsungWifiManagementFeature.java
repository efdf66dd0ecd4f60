/*
 * Controls Wi-Fi management on Samsung devices through two independent switches and reports their
 * combination as one WifiManagementFeatureState. One switch covers changes to Wi-Fi settings and
 * the other covers Wi-Fi profiles. The setting is stored under the key built from
 * DisableWifiManagement, with the inherited DEFAULT_VALUE. currentFeatureState reads both
 * managers, and changeFeatureState writes both for each supported state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.WifiManagementBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.WifiManagementFeatureState;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Samsung-specific implementation of the Wi-Fi management feature.
 */
public class AfwSamsungWifiManagementFeature extends WifiManagementBaseFeature {

    private final WifiChangesManager changesManager;
    private final WifiProfilesManager profilesManager;

    /**
     * Constructor.
     *
     * @param settingsStorage   settings storage
     * @param changesManager    manager of changing Wi-Fi settings feature
     * @param profilesManager   manager of Wi-Fi profiles feature
     */
    @Inject
    public AfwSamsungWifiManagementFeature(SettingsStorage settingsStorage,
                                           WifiChangesManager changesManager,
                                           WifiProfilesManager profilesManager) {
        super(settingsStorage, createKey("DisableWifiManagement"), DEFAULT_VALUE);

        this.changesManager = changesManager;
        this.profilesManager = profilesManager;
    }

    @Override
    public WifiManagementFeatureState currentFeatureState() throws DeviceFeatureException {
        // The four combinations map to four states. For example, changes disallowed with profiles
        // allowed gives RESTRICTED. Changes allowed with profiles disallowed has no named state
        // and is reported as UNKNOWN.
        if (changesManager.isAllowed()) {
            if (profilesManager.isAllowed()) {
                return WifiManagementFeatureState.ALLOWED;
            } else {
                return WifiManagementFeatureState.UNKNOWN;
            }
        } else {
            if (profilesManager.isAllowed()) {
                return WifiManagementFeatureState.RESTRICTED;
            } else {
                return WifiManagementFeatureState.NONE;
            }
        }
    }

    @Override
    protected void changeFeatureState(WifiManagementFeatureState state) throws DeviceFeatureException {
        // Only ALLOWED, RESTRICTED and NONE are written. UNKNOWN or any other value reaches the
        // default branch and throws, and a null state throws NullPointerException from the switch
        // itself.
        switch (state) {
            case ALLOWED:
                changesManager.allow();
                profilesManager.allow();
                break;
            case RESTRICTED:
                changesManager.disallow();
                profilesManager.allow();
                break;
            case NONE:
                changesManager.disallow();
                profilesManager.disallow();
                break;
            default:
                throw new DeviceFeatureException("Unrecognized Wi-Fi management feature state");
        }
    }
}
