package net.quaritor.mobicontrol.featurecontrol;

/**
 * Processes device features by key.
 */
public interface DeviceFeatureProcessor {

    /**
     * Get the value for a particular feature.
     *
     * @param featureKey The key of the feature.
     * @return The value of that feature.
     */
    String getFeatureSetting(String featureKey);

    /**
     * Attempt to apply a particular feature.
     *
     * @param featureKey The key of the feature to apply.
     * @param featureValue The value to apply to the feature.
     * @param applyNow Whether to apply the feature immediately.
     * @return True if apply attempt was successful, false otherwise.
     */
    boolean applyFeatureWithKey(String featureKey, String featureValue, boolean applyNow);
}
