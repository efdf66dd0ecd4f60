package net.quaritor.mobicontrol.featurecontrol;

/**
 * Airplane mode feature manager.
 */
public interface AirplaneModeFeatureManager extends BooleanFeatureManager {
}
