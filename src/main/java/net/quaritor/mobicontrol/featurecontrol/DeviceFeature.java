package net.quaritor.mobicontrol.featurecontrol;

import java.util.Set;

/**
 * The <code>DeviceFeature</code> interface describes the main functions that a DeviceFeature implements.
 */
public interface DeviceFeature {

    /**
     * Apply a feature (or constraint) to the device.
     *
     * @throws DeviceFeatureException
     *         if an error occurs while applying the feature or if the feature cannot be applied
     */
    void apply() throws DeviceFeatureException;

    /**
     * @return if a feature needs a rollback
     * @throws DeviceFeatureException when unable to determine if the feature needs a rollback
     */
    boolean isRollbackNeeded() throws DeviceFeatureException;

    /**
     * Perform a feature rollback (or completely inactivate the feature).
     *
     * @throws DeviceFeatureException
     *         if an error occurs while rolling back the feature or if the feature cannot be rolled back
     */
    void rollback() throws DeviceFeatureException;

    /**
     * Check if a Wipe is needed. By default wiping should match rolling back.
     *
     * @return True if a wipe is needed.
     * @throws DeviceFeatureException
     *         if an error occurs while check current feature status
     */
    boolean isWipeNeeded() throws DeviceFeatureException;

    /**
     * Perform a feature wipe (or erase all the data off the device).
     *
     * @throws DeviceFeatureException
     *         if an error occurs while wiping the feature or if the feature cannot be wiped
     */
    void wipe() throws DeviceFeatureException;

    /**
     * Get keys for this Device Feature, this list can map to a bunch of restrictions, settings or features
     *
     * @return set of keys that represent this feature
     */
    Set<String> getKeys();
}
