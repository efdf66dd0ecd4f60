package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.featurecontrol.ScreenCaptureFeatureManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Screen capture feature stored under the DisableScreenCapture key. All behaviour, including
 * holding back the restriction during RC sessions, comes from the base class.
 */
public class DisableScreenCaptureFeature extends BaseDisableScreenCaptureFeature {
	/**
	 * the constructor.
	 *
	 * @param screenCaptureFeatureManager feature manager for screen capture
	 * @param settingsStorage         settings storage
	 * @param adminModeManager        admin mode manager
	 */
	@Inject
	public DisableScreenCaptureFeature(final ScreenCaptureFeatureManager screenCaptureFeatureManager,
									   final SettingsStorage settingsStorage, final AdminModeManager adminModeManager) {
		super(screenCaptureFeatureManager, settingsStorage, adminModeManager, createKey("DisableScreenCapture"));
	}
}
