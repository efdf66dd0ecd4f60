/*
 * Extends the default connection settings so that, on a managed device with a work profile, each
 * write is also copied to the inside agent's settings storage through the profile service. Each
 * overridden setter first stores the value through the superclass, then forwards the same storage
 * key and a string value. setInsideAgentSettingsStorageValue checks AfwPreferences on every call,
 * so outside that mode only the local write happens. The account type is forwarded as its integer
 * code, a null email becomes an empty string, and a null Google Play request token is logged and
 * not forwarded at all.
 */
package net.quaritor.comm.connectionsettings;

import com.google.inject.Inject;

import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.androidwork.AfwPreferences;
import net.quaritor.mobicontrol.cope.CopeManagedDeviceProfileService;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ConnectionSettings} implementation for a CoPE Managed Device that also
 * passes the settings on to the inside agent.
 */
public class CopeManagedDeviceConnectionSettings extends DefaultConnectionSettings {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceConnectionSettings.class);

    private final CopeManagedDeviceProfileService profileService;
    private final AfwPreferences afwPreferences;

    @Inject
    public CopeManagedDeviceConnectionSettings(
            final SettingsStorage storage,
            final DebugModeSettings debugModeSettings,
            final UriHolderProvider uriHolderProvider,
            final CopeManagedDeviceProfileService profileService,
            final AfwPreferences afwPreferences,
            final ConnectionSettingsHelper connectionSettingsHelper
    ) {
        super(storage, debugModeSettings, uriHolderProvider, connectionSettingsHelper);
        this.profileService = profileService;
        this.afwPreferences = afwPreferences;
    }

    @Override
    public void setDeviceId(String deviceId) {
        // The local value is stored before forwarding; this is the only setter here that logs the
        // forward.
        super.setDeviceId(deviceId);
        LOGGER.info("Outside agent setting deviceId for inside agent");
        setInsideAgentSettingsStorageValue(FULL_DEVICE_ID, deviceId);
    }

    @Override
    public void setAndroidAccountType(AndroidWorkGoogleAccountType type) {
        super.setAndroidAccountType(type);
        // Forwarded as its integer code, so MANAGED_GOOGLE_PLAY_ACCOUNT is sent as "1", which
        // fromInt maps back.
        setInsideAgentSettingsStorageValue(MANAGED_ACCOUNT_TYPE, String.valueOf(type.toInt()));
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        setInsideAgentSettingsStorageValue(FULL_DEVICE_NAME, deviceName);
    }

    @Override
    public void setSiteName(String siteName) {
        super.setSiteName(siteName);
        setInsideAgentSettingsStorageValue(FULL_SITE_NAME, siteName);
    }

    @Override
    public void setDeviceClass(String deviceClass) {
        super.setDeviceClass(deviceClass);
        setInsideAgentSettingsStorageValue(FULL_DEVICE_CLASS, deviceClass);
    }

    @Override
    public void setEnrolledUserEmailAddress(final String emailAddress) {
        super.setEnrolledUserEmailAddress(emailAddress);
        // A null address is sent as "" so the inside agent's stored email is set to blank.
        if (emailAddress == null) {
            setInsideAgentSettingsStorageValue(ENROLLED_USER_EMAIL_ADDRESS, "");
        } else {
            setInsideAgentSettingsStorageValue(ENROLLED_USER_EMAIL_ADDRESS, emailAddress);
        }
    }

    @Override
    public void setManagedGooglePlayAccountRequestToken(final String requestToken) {
        super.setManagedGooglePlayAccountRequestToken(requestToken);
        // A null token is not forwarded, so the inside agent keeps whatever token it already had.
        if (requestToken == null) {
            LOGGER.debug("empty token");
        } else {
            setInsideAgentSettingsStorageValue(MANAGED_GOOGLE_PLAY_REQUEST_TOKEN, requestToken);
        }
    }

    private void setInsideAgentSettingsStorageValue(final StorageKey key, final String value) {
        // The mode is read on every call rather than cached, so a mode change applies from the
        // next setter call.
        if(afwPreferences.isInManagedDeviceWithWorkProfileMode()) {
            profileService.setSettingsStorageValue(key.getSection(), key.getKey(), value);
        }
    }
}
