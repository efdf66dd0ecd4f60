/*
 * Contract for applying, rolling back or wiping a given device feature.
 */
package net.quaritor.mobicontrol.featurecontrol;

public interface FeatureHandler {

    void apply(DeviceFeature deviceFeature);

    void rollback(DeviceFeature deviceFeature);

    void wipe(DeviceFeature deviceFeature);
}
