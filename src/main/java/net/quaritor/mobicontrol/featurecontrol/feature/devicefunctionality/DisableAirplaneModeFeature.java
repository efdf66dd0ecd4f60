/*
 * Maps a stored boolean setting onto the device's airplane-mode restriction. True makes
 * AirplaneModeFeatureManager disallow airplane mode and false allows it. The current state is read
 * back as the inverse of isAllowed, so true means airplane mode is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.AirplaneModeFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * feature for AirplaneMode.
 */
public class DisableAirplaneModeFeature extends BooleanBaseFeature {
	private final AirplaneModeFeatureManager airplaneModeFeatureManager;

	@Inject
	public DisableAirplaneModeFeature(final AirplaneModeFeatureManager airplaneModeFeatureManager, final SettingsStorage settingsStorage) {
		super(settingsStorage, createKey("DisableAirplaneMode"));
		this.airplaneModeFeatureManager = airplaneModeFeatureManager;
	}

	@Override
	public Boolean currentFeatureState() throws DeviceFeatureException {
		return !airplaneModeFeatureManager.isAllowed();
	}

	@Override
	public void setFeatureState(final boolean disable) throws DeviceFeatureException {
		// The disallow call is applied at once, with no admin-mode or session check like the one
		// in the screen capture feature.
		if (disable) {
			airplaneModeFeatureManager.disallow();
		} else {
			airplaneModeFeatureManager.allow();
		}
	}
}
