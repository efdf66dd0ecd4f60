/*
 * Keeps screen capture blocked while a stored boolean setting asks for it, but holds the block
 * back while the device is in admin mode or a remote-control session is running. The subclass
 * supplies the storage key. State is read and written through ScreenCaptureFeatureManager, where
 * true means capture is disallowed. Two message-bus handlers share the isRcOn flag: a session
 * start lifts the block if it is in place, and a session end re-applies it if the inherited
 * shouldFeatureBeEnabled says it should be on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.ScreenCaptureFeatureManager;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature that blocks target devices from using Screen Capture when enabled.
 */
@Subscriber
public abstract class BaseDisableScreenCaptureFeature extends BooleanBaseFeature {
	private static final Logger LOGGER = LoggerFactory.getLogger(BaseDisableScreenCaptureFeature.class);
	private final ScreenCaptureFeatureManager screenCaptureFeatureManager;
	private final AdminModeManager adminModeManager;
	/**
	 * Set to true between the RC_SESSION_START and RC_SESSION_END messages. While it is true, any
	 * request to disallow capture is only logged.
	 */
	private boolean isRcOn;

	/**
	 * @param screenCaptureFeatureManager feature manager for screen capture
	 * @param settingsStorage settings storage
	 * @param adminModeManager admin mode manager
	 * @param featureName feature name
	 */
	public BaseDisableScreenCaptureFeature(final ScreenCaptureFeatureManager screenCaptureFeatureManager,
										   final SettingsStorage settingsStorage,
										   final AdminModeManager adminModeManager,
										   final StorageKey featureName) {
		super(settingsStorage, featureName);
		this.screenCaptureFeatureManager = screenCaptureFeatureManager;
		this.adminModeManager = adminModeManager;
	}

	@Override
	public Boolean currentFeatureState() throws DeviceFeatureException {
		return !screenCaptureFeatureManager.isAllowed();
	}

	@Override
	public void setFeatureState(final boolean isDisabled) throws DeviceFeatureException {
		if(isDisabled){
			// In admin mode or during a session the disallow call is skipped and only logged.
			// restoreRestriction re-applies it when a session ends.
			if (adminModeManager.isAdminMode() || isRcOn) {
				LOGGER.debug("Screen Capture will be disabled when RC done and in User Mode");
			} else {
				screenCaptureFeatureManager.disallow();
			}
		} else {
			screenCaptureFeatureManager.allow();
		}
	}

	@Subscribe(@To("net.quaritor.mobicontrol.RC_SESSION_START"))
	void revokeRestrictionTemporarily() {
		// The flag is raised before the check, so any setFeatureState(true) that arrives during
		// the session is held back.
		isRcOn = true;
		try {
			if(currentFeatureState()){
				LOGGER.debug("Temporarily removing restriction for DisableScreenCapture");
				setFeatureState(false);

			}
		} catch (final DeviceFeatureException e) {
			LOGGER.error("Error changing state to disabled", e);
		}
	}

	@Subscribe(@To("net.quaritor.mobicontrol.RC_SESSION_END"))
	void restoreRestriction() {
		// Cleared before setFeatureState(true) runs; otherwise that call would still see a session
		// running and would only log.
		isRcOn = false;
		try {
			if(shouldFeatureBeEnabled()){
				LOGGER.debug("Restoring restriction for DisableScreenCapture");
				setFeatureState(true);
			}

		} catch (final DeviceFeatureException e) {
			LOGGER.error("Error changing state to enabled", e);
		}
	}
}
