package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import net.quaritor.mobicontrol.featurecontrol.BooleanFeatureManager;

/**
 * Manager for Wi-Fi profiles feature.
 */
public interface WifiProfilesManager extends BooleanFeatureManager {
}
