package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.featurecontrol.certified.RestrictionKey;

/**
 * The <code>DeviceFeatureControlManager</code> interface provides a generic way to manage device features identified by restriction keys.
 */
public interface DeviceFeatureControlManager {

    /**
     * Enables feature.
     *
     * @param restrictionKey the restriction key
     * @throws DeviceFeatureException if an error occurred
     */
    void enableFeature(RestrictionKey restrictionKey) throws DeviceFeatureException;

    /**
     * Disables feature.
     *
     * @param restrictionKey the restriction key
     * @throws DeviceFeatureException if an error occurred
     */
    void disableFeature(RestrictionKey restrictionKey) throws DeviceFeatureException;

    /**
     * Check if the feature is enabled.
     *
     * @param restrictionKey the restriction key
     * @return TRUE if the feature is enabled, FALSE - otherwise.
     */
    boolean isFeatureEnabled(RestrictionKey restrictionKey);
}
