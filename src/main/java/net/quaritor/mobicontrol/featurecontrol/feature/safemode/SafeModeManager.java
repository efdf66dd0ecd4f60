package net.quaritor.mobicontrol.featurecontrol.feature.safemode;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;

/**
 * Sets up the restrictions to disable Safe Mode.
 */
public interface SafeModeManager {

    /**
     * Disables Safe Mode on a device.
     *
     * @param disabled <code>true</code> if Safe Mode is disabled,
     *                 otherwise <code>false</code>
     * @throws DeviceFeatureException operation failed
     */
    void disableSafeMode(boolean disabled) throws DeviceFeatureException;

    /**
     * Checks if Safe Mode is disabled on a device.
     *
     * @return <code>true</code> if Safe Mode is disabled, otherwise <code>false</code>
     * @throws DeviceFeatureException operation failed
     */
    boolean isSafeModeDisabled() throws DeviceFeatureException;
}
