package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import net.quaritor.mobicontrol.featurecontrol.BooleanFeatureManager;

/**
 * Manager for changing Wi-Fi settings feature.
 */
public interface WifiChangesManager extends BooleanFeatureManager {
}
