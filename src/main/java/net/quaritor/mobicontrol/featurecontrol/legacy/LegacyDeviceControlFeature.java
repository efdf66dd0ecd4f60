/*
 * Binds one fixed policy handler to the device-feature lifecycle. apply asks the base class to
 * enable the feature unless stored settings mark it disabled, rollback switches it back on, and
 * isRollbackNeeded reports whether it currently reads as off. Settings are fetched from
 * DeviceFeatureSettingsStorage on each check. The handler is set in the constructor and not
 * null-checked.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettings;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

public abstract class LegacyDeviceControlFeature extends BaseLegacyDeviceControlFeature {

    private final DeviceFeatureSettingsStorage settingsStorage;

    private final PolicyHandler policyId;

    protected LegacyDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage settingsStorage, final PolicyHandler policyId) {
        super(deviceFeatureManager);
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.policyId = policyId;
    }

    @Override
    public void apply() throws DeviceFeatureException {
        // Example: if isBluetoothDisabled is true, this becomes executePolicy(false, BLUETOOTH),
        // which calls setBluetoothState(false) only if Bluetooth is currently on.
        executePolicy(!isFeatureSettingsDisabled(getPolicyId()), getPolicyId());
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        resetPolicy(getPolicyId());
    }

    @Override
    public boolean isRollbackNeeded() {
        // Camera always reads as disabled in the base class, so for a camera handler this is
        // always true.
        return !isPolicyFeatureEnabled(getPolicyId());
    }

    /**
     * Reads a fresh DeviceFeatureSettings on every call. Microphone and UNKNOWN answer false here,
     * which LegacyMicrophoneDeviceControlFeature overrides.
     */
    protected boolean isFeatureSettingsDisabled(final PolicyHandler policyId) {
        DeviceFeatureSettings deviceFeatureSettings = settingsStorage.get();
        switch (policyId) {
            case POLICY_HANDLER_CAMERA:
                return deviceFeatureSettings.isCameraDisabled();
            case POLICY_HANDLER_BLUETOOTH:
                return deviceFeatureSettings.isBluetoothDisabled();
            case POLICY_HANDLER_WIFI:
                return deviceFeatureSettings.isWifiDisabled();
            case POLICY_HANDLER_ROAMING_MOBILE_PUSH:
                return deviceFeatureSettings.isRoamingPushDisabled();
            case POLICY_HANDLER_MICROPHONE:
            default:
                return false;
        }
    }

    private PolicyHandler getPolicyId() {
        return policyId;
    }
}
