/*
 * Maps the boolean "DisableBluetoothContactSharing" setting onto a manager that allows or
 * disallows Bluetooth contact sharing. The two-argument super constructor makes the default false,
 * and the feature counts as "on" when sharing is disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwDisableBluetoothContactSharingFeature extends BooleanBaseFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwDisableBluetoothContactSharingFeature.class);

    private final DisableBluetoothContactSharingManager featureManager;

    @Inject
    public AfwDisableBluetoothContactSharingFeature(final DisableBluetoothContactSharingManager featureManager, final SettingsStorage storage) {
        super(storage, createKey("DisableBluetoothContactSharing"));
        this.featureManager = featureManager;
    }

    @Override
    public Boolean currentFeatureState() throws DeviceFeatureException {
        try {
            // Inverted: the state is true when sharing is not allowed. A SecurityException from
            // the manager is rethrown as DeviceFeatureException.
            return !featureManager.isAllowed();
        } catch (SecurityException e) {
            throw new DeviceFeatureException("Error checking current feature state", e);
        }
    }

    @Override
    protected void setFeatureState(boolean enable) throws DeviceFeatureException {
        LOGGER.info("Setting Disable Bluetooth Contact Sharing feature to {}", enable);

        // Since we want to 'disable' the feature when enable=true, we need to invert.
        try {
            // For example, a stored value of true arrives here as enable=true and ends in
            // featureManager.disallow(); false calls allow().
            if (enable) {
                featureManager.disallow();
            } else {
                featureManager.allow();
            }
        } catch (Exception e) {
            // Any failure from the manager, checked or runtime, is logged and rethrown wrapped, so
            // callers only ever see DeviceFeatureException.
            LOGGER.error("", e);
            throw new DeviceFeatureException(e);
        }
    }
}
