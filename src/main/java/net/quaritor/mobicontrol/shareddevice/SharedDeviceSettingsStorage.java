/*
 * Reads and writes the shared-device settings through one injected SettingsStorage, using fixed
 * StorageKey constants spread over a main section, an internal section and a per-user section
 * derived from the main one. URL, token and SSO URL getters return Optional, while the other
 * getters replace a missing value with a fixed default such as 0, false, "" or the minimum PIN
 * length. Login state is one integer key that status setters write and that is read back either as
 * a status code or as a boolean. wipe and clearUserDetails remove whole sections rather than
 * single keys.
 */
package net.quaritor.mobicontrol.shareddevice;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shareddevice.authenticator.UserDataModel;

/**
 * Provides access to Shared devices settings.
 */
public class SharedDeviceSettingsStorage {
    public static final String SECTION_SHARED_DEVICE = "SharedDevice";
    public static final String SECTION_SHARED_DEVICE_INTERNAL = "SharedDeviceInternal";

    /**
     * Status codes stored under the UserLoggedIn key; 0 and 1 are settled states and 2 and 3 mark
     * a login or logout in progress.
     */
    public static final int USER_LOGGED_OUT = 0;
    public static final int USER_LOGGED_IN = 1;

    public static final int USER_LOGGING_IN = 2;
    public static final int USER_LOGGING_OUT = 3;

    public static final String SHARED_DEVICE_USER_SUFFIX = "User";
    public static final int SHARED_DEVICE_SESSION_PIN_MINIMUM_LENGTH = 4;

    private static final StorageKey KEY_URL = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "Url");
    private static final StorageKey KEY_SECURITY_TOKEN = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "SecurityToken");
    private static final StorageKey KEY_SSO_URL = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "SingleSignOnUrl");
    private static final StorageKey KEY_USER_LOGGED_IN = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "UserLoggedIn");
    private static final StorageKey KEY_AUTH_APP_TYPE = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "SsoAuthAppType");
    private static final StorageKey KEY_INACTIVITY_LOGOUT = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "InactivityLogout");
    private static final StorageKey KEY_AUTH_ERROR = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "Error");
    private static final StorageKey KEY_LOGOUT_REASON = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "LogoutReason");

    private static final StorageKey KEY_AZURE_SIGNED_IN = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE_INTERNAL, "SignedIntoAzure");
    /**
     * Section name built from the main section plus the "User" suffix; user identity keys live
     * here so clearUserDetails can drop them without touching the main section.
     */
    public static final String SECTION_SHARED_DEVICE_USER = StorageKey.forSection(SECTION_SHARED_DEVICE).withSuffix(SHARED_DEVICE_USER_SUFFIX).toKeyString();
    private static final StorageKey KEY_USERNAME = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE_USER, "UserName");
    private static final StorageKey KEY_SESSION_PIN_PAGE_LOGO_PATH = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "LogoPath");
    /**
     * Same "UserName" key name as KEY_USERNAME but in the main section, so the two are separate
     * values read by getUserName and getLoggedInUserDetails respectively.
     */
    private static final StorageKey KEY_SESSION_PIN_PAGE_USER_NAME = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "UserName");
    private static final StorageKey KEY_SESSION_PIN_LENGTH = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "DefaultSessionPinLength");
    private static final StorageKey KEY_POWER_CONNECTED_LOGOUT = StorageKey.forSectionAndKey(SECTION_SHARED_DEVICE, "PowerConnectedLogout");
    private final SettingsStorage settingsStorage;

    @Inject
    SharedDeviceSettingsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Checks if Shared Devices has been applied.
     *
     * @return true, if it is applied
     */
    public boolean isSharedDevicesApplied() {
        // && binds tighter than ||, so this is true when both URL and token exist, or when the
        // auth app type is 1 regardless of them; for example a URL with no token and type 1 still
        // gives true.
        return getUrl().isPresent() && getSecurityToken().isPresent() || isSsoTypeAzure();
    }

    /**
     * Gets Shared Devices URL.
     *
     * @return shared device Url if present
     */
    public Optional<String> getUrl() {
        return settingsStorage.getValue(KEY_URL).getString();
    }

    /**
     * Gets Shared Devices security token.
     *
     * @return security token if present
     */
    public Optional<String> getSecurityToken() {
        return settingsStorage.getValue(KEY_SECURITY_TOKEN).getString();
    }

    Optional<String> getSsoUrl() {
        return settingsStorage.getValue(KEY_SSO_URL).getString();
    }

    int getUserLoggedInStatus() {
        // An absent value reads as USER_LOGGED_OUT (0), so a fresh device counts as logged out.
        return settingsStorage.getValue(KEY_USER_LOGGED_IN).getInteger().or(USER_LOGGED_OUT);
    }

    public void setUserLoggedInStatus(final int userLoggedInStatus) {
        settingsStorage.setValue(KEY_USER_LOGGED_IN, StorageValue.fromInt(userLoggedInStatus));
    }

    int getInactivityLogoutTimer() {
        return settingsStorage.getValue(KEY_INACTIVITY_LOGOUT).getInteger().or(0);
    }

    /**
     * @return true if user is logged in
     */
    public boolean isUserLoggedIn() {
        // Reads the same key setUserLoggedInStatus writes, interpreted as a boolean; absent gives
        // false.
        return settingsStorage.getValue(KEY_USER_LOGGED_IN).getBoolean().or(false);
    }

    /**
     * Deletes the main section and the user section, so every key in those two sections, including
     * login state and stored user name, is gone afterwards.
     */
    public void wipe() {
        settingsStorage.deleteSection(SECTION_SHARED_DEVICE);
        settingsStorage.deleteSection(SECTION_SHARED_DEVICE_USER);
    }

    /**
     * A missing stored user name becomes "" rather than null in the built model.
     */
    public UserDataModel getLoggedInUserDetails() {
        return new UserDataModel.Builder()
                .userName(settingsStorage.getValue(KEY_USERNAME).getString().or(""))
                .build();
    }

    public void setLoggedInUserDetails(final UserDataModel userDataModel) {
        // The name is taken from the model's builder and written to the user section read by
        // getLoggedInUserDetails.
        settingsStorage.setValue(KEY_USERNAME, StorageValue.fromString(userDataModel.getBuilder().getUserName()));
    }

    public void clearUserDetails() {
        settingsStorage.deleteSection(SECTION_SHARED_DEVICE_USER);
    }

    /**
     * @return true if auth app type is Azure Ad
     */
    public boolean isSsoTypeAzure() {
        // Type 1 is the Azure case; a missing value defaults to 0 and gives false.
        return settingsStorage.getValue(KEY_AUTH_APP_TYPE).getInteger().or(0) == 1;
    }

    /**
     * @return true if signed in with Azure Ad
     */
    public boolean isAzureSignedIn() {
        return settingsStorage.getValue(KEY_AZURE_SIGNED_IN).getBoolean().or(false);
    }

    /**
     * Get Shared Device auth app type
     */
    public Integer getAuthAppType() {
        return settingsStorage.getValue(KEY_AUTH_APP_TYPE).getInteger().or(0);
    }

    public boolean isNativeSharedDevicesApplied() {
        // Types above 1 count as native; both the missing default 0 and the Azure value 1 give
        // false.
        return getAuthAppType() > 1;
    }

    public String getAuthError() {
        return settingsStorage.getValue(KEY_AUTH_ERROR).getString().or("");
    }

    public void clearAuthError() {
        settingsStorage.deleteKey(KEY_AUTH_ERROR);
    }

    public String getUserName() {
        return settingsStorage.getValue(KEY_SESSION_PIN_PAGE_USER_NAME).getString().or("");
    }

    public String getSharedDeviceLogoPath() {
        return settingsStorage.getValue(KEY_SESSION_PIN_PAGE_LOGO_PATH).getString().or("");
    }

    public int getSessionPinLength() {
        // With no stored value this returns SHARED_DEVICE_SESSION_PIN_MINIMUM_LENGTH, i.e. 4;
        // setSessionPinLength stores whatever it is given.
        return settingsStorage.getValue(KEY_SESSION_PIN_LENGTH).getInteger().or(SHARED_DEVICE_SESSION_PIN_MINIMUM_LENGTH);
    }

    public void setSessionPinLength(final int pinLength) {
        settingsStorage.setValue(KEY_SESSION_PIN_LENGTH, StorageValue.fromInt(pinLength));
    }

    /**
     * @return true if user must be logged out when device is charging
     */
    public boolean isPowerConnectedLogoutEnabled() {
        return settingsStorage.getValue(KEY_POWER_CONNECTED_LOGOUT).getBoolean().or(false);
    }

    public void setSharedDeviceLogoPath(final String logoPath) {
        settingsStorage.setValue(KEY_SESSION_PIN_PAGE_LOGO_PATH, StorageValue.fromString(logoPath));
    }

    public String getLogoutReason() {
        return settingsStorage.getValue(KEY_LOGOUT_REASON).getString().or("");
    }

    public void setLogoutReason(final String logoutReason) {
        settingsStorage.setValue(KEY_LOGOUT_REASON, StorageValue.fromString(logoutReason));
    }

    public void clearLogoutReason() {
        // Writes an empty string instead of deleting the key, unlike clearAuthError;
        // getLogoutReason returns "" in both cases.
        settingsStorage.setValue(KEY_LOGOUT_REASON, StorageValue.fromString(""));
    }
}
