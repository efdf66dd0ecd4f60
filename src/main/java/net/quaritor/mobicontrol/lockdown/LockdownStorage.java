/*
 * Reads and writes lockdown settings in a shared SettingsStorage, spread over the Kiosk, Speed,
 * LockdownLocal and LockdownSettings sections. Each getter reads one key and falls back to a fixed
 * default when the key is absent. Kiosk keys hold the requested configuration, and LockdownLocal
 * keys hold device-side state such as the current profile, launchers and copies of the blocking
 * modes. The storeNew… methods copy requested blocking modes into LockdownLocal, and the is…
 * readers then report those copies. The two load methods build general and speed profiles,
 * including menu items counted by a per-section item count.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.util.UriHolderProvider;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.ParseException;
import net.quaritor.mobicontrol.util.ParseUtils;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Bound as a Guice singleton, so every injection point shares one instance over the same
 * underlying storage.
 */
@Singleton
public class LockdownStorage extends BasePayloadStorage {

    /**
     * ENABLED_KEY, GENERAL_ENABLED and SPEED_ENABLED all hold the same text "Enabled". The section
     * each key is paired with is what tells them apart.
     */
    public static final String ENABLED_KEY = "Enabled";
    static final String GENERAL_ENABLED = "Enabled";
    /**
     * Key name for the number of menu items in a section. It is read directly from a section, so
     * the same name works for both Kiosk and Speed.
     */
    private static final String MENU_COUNT = "MnuNum";
    public static final String PROFILE_LOCKDOWN = "Lockdown";
    public static final String SECTION_KIOSK = "Kiosk";
    public static final String SECTION_LOCKDOWN_LOCAL = "LockdownLocal";
    public static final String SECTION_LOCKDOWN_SETTINGS = "LockdownSettings";
    private static final String SPEED_DISENGAGE = "Disengage";
    private static final String SPEED_DISENGAGE_SCRIPT = "ScriptDisengageFile";
    static final String SPEED_ENABLED = "Enabled";
    private static final String SPEED_ENDTIME = "EndTime";
    private static final String SPEED_ENGAGE = "Engage";
    private static final String SPEED_ENGAGE_SCRIPT = "ScriptFile";
    static final String SPEED_SECTION = "Speed";
    private static final String SPEED_STARTTIME = "StartTime";
    private static final String SPEED_STATE = "CurrentState";
    private static final String SPEED_THRESHOLD = "Threshold";
    /**
     * Keys in SECTION_LOCKDOWN_LOCAL hold local state written by this class. Keys in SECTION_KIOSK
     * hold the configuration that is read and copied.
     */
    static final StorageKey LAUNCHERS_KEY = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "Launchers");
    static final StorageKey DEFAULT_LAUNCHER_BEFORE_LOCKDOWN_KEY = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL,
            "DefaultLauncherBeforeLockdown");
    static final StorageKey CURRENT_PROFILE = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "currentProfile");
    static final StorageKey LOCKDOWN_STATE = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "Enabled");
    static final StorageKey HARD_BLOCKING = StorageKey.forSectionAndKey(SECTION_KIOSK, "HardBlocking");
    /**
     * Local copy of HARD_BLOCKING, written by storeNewLockdownTypeInLocalStorage and read by
     * isSoftLockdownEnabled.
     */
    static final StorageKey HARD_BLOCKING_LOCAL = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "HardBlocking");
    static final StorageKey SAMSUNG_PACKAGE_DISABLING = StorageKey.forSectionAndKey(SECTION_KIOSK, "SamsungSoftBlocking");
    static final StorageKey SAMSUNG_PACKAGE_DISABLING_LOCAL = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "SamsungSoftBlocking");
    static final StorageKey ACTIVITY_SUPPRESSION = StorageKey.forSectionAndKey(SECTION_KIOSK, "ActivitySuppression");
    /**
     * The local copy of ACTIVITY_SUPPRESSION uses a different key name, "AfwSoftBlocking". It is
     * written only through storeAfwLockdownTypeInLocalStorage.
     */
    static final StorageKey ACTIVITY_SUPPRESSION_LOCAL = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "AfwSoftBlocking");
    static final StorageKey AFW_SAMSUNG_PACKAGE_DISABLING = StorageKey.forSectionAndKey(SECTION_KIOSK, "AfwSamsungSoftBlocking");
    static final StorageKey AFW_SAMSUNG_PACKAGE_DISABLING_LOCAL = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "AfwSamsungSoftBlocking");
    static final StorageKey LOCKDOWN_LOCK_SCREEN_STATUS_BAR_HEIGHT = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "LockdownLockScreenStatusBarHeight");
    static final StorageKey LOCKDOWN_FINISHED_DELAY = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL,
            "LockdownFinishedDelaySeconds");
    static final StorageKey LOCKDOWN_ENABLE_SYSTEM_INFORMATION = StorageKey.forSectionAndKey(SECTION_KIOSK,
            "EnableSystemInformation");
    static final StorageKey LOCKDOWN_ENABLE_NATIVE_NOTIFICATIONS = StorageKey.forSectionAndKey(SECTION_KIOSK,
            "EnableNativeNotifications");
    static final StorageKey LOCKDOWN_ENABLE_OVERVIEW_BUTTON = StorageKey.forSectionAndKey(SECTION_KIOSK,
            "EnableRecentsButton");
    static final StorageKey LOCKDOWN_ENABLE_POWER_MENU = StorageKey.forSectionAndKey(SECTION_KIOSK, "EnablePowerMenu");
    static final StorageKey ENABLE_RECENT_APPS = StorageKey.forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "EnableRecentApps");
    static final StorageKey ENABLE_KEYGUARD = StorageKey.forSectionAndKey(SECTION_KIOSK, "EnableKeyguard");
    static final StorageKey CONFIGURATION_INCOMPLETE = StorageKey.forSectionAndKey(SECTION_KIOSK, "ConfigurationIncomplete");
    static final StorageKey REVERT_TIMEOUT = StorageKey.forSectionAndKey(SECTION_KIOSK, "RevertTimeout");
    private static final StorageKey DO_NOT_AUTO_LAUNCH_ON_PROFILE_SWITCH = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "DoNotAutoLaunchOnProfileSwitch");
    static final StorageKey SPEED_LOCKDOWN_ENABLED = StorageKey.forSectionAndKey(SPEED_SECTION, SPEED_ENABLED);
    static final StorageKey GENERAL_LOCKDOWN_ENABLED = StorageKey.forSectionAndKey(SECTION_KIOSK, ENABLED_KEY);
    private static final StorageKey HIDE_SYSTEM_BAR = StorageKey.forSectionAndKey(SECTION_KIOSK, "HideSystemBar");
    private static final StorageKey DISABLE_STATUS_BAR_EXPANSION = StorageKey.forSectionAndKey(SECTION_KIOSK, "DisableStatusBarExpansion");
    private static final StorageKey DISABLE_SETTINGS_CHANGES = StorageKey.forSectionAndKey(SECTION_KIOSK, "DisableSettingsChanges");
    private static final StorageKey IS_FULL_SCREEN = StorageKey.forSectionAndKey(SECTION_KIOSK, "useFullscreen");
    private static final StorageKey FULL_LOCKDOWN_ORIENTATION = StorageKey.forSectionAndKey(SECTION_KIOSK, "orientation");
    private static final StorageKey HIDE_FLOATING_HOME_BUTTON = StorageKey.forSectionAndKey(SECTION_KIOSK, "HideFloatingHomeButton");
    private static final StorageKey ENABLE_NOTIFICATION_SOUNDS = StorageKey.forSectionAndKey(SECTION_KIOSK, "EnableNotificationSound");

    private static final StorageKey SHOW_SPEED_LOCKDOWN_FLOATING_BUTTON = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "ShowSpeedLockdownFloatingButton");
    private static final StorageKey SPEED_LOCKDOWN_FLOATING_BUTTON_THRESHOLD_TIME = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_LOCAL, "SpeedLockdownFloatingButtonThresholdTime");
    private static final StorageKey SKIP_CLEAR_RECENT_APPS_HISTORY = StorageKey
            .forSectionAndKey(SECTION_LOCKDOWN_SETTINGS, "SkipClearRecentAppsHistory");
    /**
     * MINUTES_BEGIN and MINUTES_END are the character bounds of the minutes in an "HH:MM" time.
     * Hours are read from characters 0 to MINUTES_BEGIN - 1, that is 0–2.
     */
    public static final int MINUTES_BEGIN = 3;
    public static final int MINUTES_END = 5;

    /**
     * DEFAULT_VALUE_ constants are the fallbacks that getters return when the matching key is
     * missing.
     */
    public static final boolean DEFAULT_VALUE_FULL_SCREEN = false;
    public static final boolean DEFAULT_VALUE_HIDE_SYSTEM_BAR = false;
    public static final boolean DEFAULT_VALUE_DISABLE_SETTINGS_CHANGES = false;
    public static final boolean DEFAULT_VALUE_STATUS_BAR_EXPANSION = false;
    public static final boolean DEFAULT_VALUE_NOTIFICATION_SOUNDS = false;
    public static final boolean DEFAULT_VALUE_ENABLE_RECENT_APPS = false;
    static final StorageKey KIOSK_SUBFOLDER = StorageKey.forSectionAndKey(SECTION_KIOSK, "SubFolder");

    private final Environment environment;
    private final UriHolderProvider uriHolderProvider;

    @Inject
    public LockdownStorage(SettingsStorage settingsStorage, Environment environment, UriHolderProvider uriHolderProvider) {
        // The Kiosk section is passed to the base class. The inherited storage field used by every
        // method here comes from that base class.
        super(SECTION_KIOSK, settingsStorage);
        this.environment = environment;
        this.uriHolderProvider = uriHolderProvider;
    }

    public void setConfigurationPartiallyReceived() {
        // The flag is stored as true while configuration is partial. Full receipt deletes the key
        // instead of storing false, and the reader treats absence as false.
        storage.setValue(CONFIGURATION_INCOMPLETE, StorageValue.fromBoolean(true));
    }

    public void setConfigurationFullyReceived() {
        storage.deleteKey(CONFIGURATION_INCOMPLETE);
    }

    public boolean isConfigurationOnlyPartiallyReceived() {
        return storage.getValue(CONFIGURATION_INCOMPLETE).getBoolean().or(false);
    }

    public boolean shouldEnableRecentApps() {
        return storage.getValue(ENABLE_RECENT_APPS).getBoolean().or(DEFAULT_VALUE_ENABLE_RECENT_APPS);
    }

    public void setCurrentProfile(LockdownProfile currentProfile) {
        // Only the profile's numeric id is stored, and getCurrentProfileId reads it back.
        storage.setValue(CURRENT_PROFILE, StorageValue.fromInt(currentProfile.getId()));
    }

    public boolean isSpeedLockdownEnabled() {
        return storage.getValue(SPEED_LOCKDOWN_ENABLED).getBoolean().or(false);
    }

    public boolean isGeneralLockdownEnabled() {
        return storage.getValue(GENERAL_LOCKDOWN_ENABLED).getBoolean().or(false);
    }

    public ImmutableCollection<String> getLaunchers() {
        // A missing value becomes an empty array. Callers therefore always get a collection, never
        // null, and it is an immutable copy.
        return ImmutableList.copyOf(storage.getValue(LAUNCHERS_KEY).getStorageValueSerializable(String[].class)
                .or(new String[]{}));
    }

    public void setLaunchers(List<String> launchers) {
        // The list is converted to a String[], which getLaunchers asks for when reading back. Both
        // sides must keep the same array type.
        String[] result = launchers.toArray(new String[launchers.size()]);
        storage.setValue(LAUNCHERS_KEY, StorageValue.fromStorageValueSerializable(result));
    }

    public Optional<String> getDefaultLauncher() {
        return storage.getValue(DEFAULT_LAUNCHER_BEFORE_LOCKDOWN_KEY).getString();
    }

    public void setDefaultLauncher(String defaultLauncherBeforeLockdown) {
        storage.setValue(DEFAULT_LAUNCHER_BEFORE_LOCKDOWN_KEY, StorageValue.fromString(defaultLauncherBeforeLockdown));
    }

    public boolean isLockdownEnabled() {
        return storage.getValue(LOCKDOWN_STATE).getBoolean().or(false);
    }

    boolean shouldNowBeSoftLockdownEnabled() {
        // With no HARD_BLOCKING value the default is hard blocking (true), so soft lockdown reads
        // as false. This reads the requested Kiosk value, not the local copy.
        return !storage.getValue(HARD_BLOCKING).getBoolean().or(true);
    }

    boolean shouldNowBeSamsungPackageDisablingEnabled() {
        return storage.getValue(SAMSUNG_PACKAGE_DISABLING).getBoolean().or(false);
    }

    /**
     * The shouldNowBe… methods report the requested Kiosk values, and the is… methods report the
     * copies in LockdownLocal. The two can differ until the storeNew… methods run.
     */
    public boolean shouldNowBeAfwSoftLockdownEnabled() {
        return storage.getValue(ACTIVITY_SUPPRESSION).getBoolean().or(false);
    }

    public boolean shouldNowBeAfwSamsungPackageDisabling() {
        return storage.getValue(AFW_SAMSUNG_PACKAGE_DISABLING).getBoolean().or(false);
    }

    public boolean shouldKioskPlayNotificationSound() {
        // this is only control by hardblock or softblock
        if (isSoftLockdownEnabled() || isAfwSoftLockdownEnabled()) {
            // In soft or AFW soft lockdown, sound plays only if status bar expansion is disabled
            // and sound is enabled. With both keys absent the result is false.
            return shouldDisableStatusBarExpansion() && storage.getValue(ENABLE_NOTIFICATION_SOUNDS).getBoolean()
                    .or(DEFAULT_VALUE_NOTIFICATION_SOUNDS);
        } else {
            return storage.getValue(ENABLE_NOTIFICATION_SOUNDS).getBoolean().or(DEFAULT_VALUE_NOTIFICATION_SOUNDS);
        }
    }

    void storeNewLockdownTypeInLocalStorage() {
        // The missing-value default must match isSoftLockdownEnabled, which also treats absence as
        // hard blocking.
        boolean desiredLockdownTypeHardBlocking = storage.getValue(HARD_BLOCKING).getBoolean().or(true);
        storage.setValue(HARD_BLOCKING_LOCAL, StorageValue.fromBoolean(desiredLockdownTypeHardBlocking));
    }

    /**
     * Unlike the other store methods, the value comes from the caller rather than from the Kiosk
     * section.
     */
    void storeAfwLockdownTypeInLocalStorage(boolean isAfwSoftLockDownEnabled) {
        storage.setValue(ACTIVITY_SUPPRESSION_LOCAL, StorageValue.fromBoolean(isAfwSoftLockDownEnabled));
    }

    void storeNewSamsungLockdownTypeInLocalStorage() {
        boolean isSamsungPackageDisablingEnabled = storage.getValue(SAMSUNG_PACKAGE_DISABLING).getBoolean().or(false);
        storage.setValue(SAMSUNG_PACKAGE_DISABLING_LOCAL, StorageValue.fromBoolean(isSamsungPackageDisablingEnabled));
    }

    void storeNewAfwSamsungLockdownTypeInLocalStorage() {
        boolean isAfwSamsungPackageDisablingEnabled = storage.getValue(AFW_SAMSUNG_PACKAGE_DISABLING).getBoolean().or(false);
        storage.setValue(AFW_SAMSUNG_PACKAGE_DISABLING_LOCAL, StorageValue.fromBoolean(isAfwSamsungPackageDisablingEnabled));
    }

    public boolean isSoftLockdownEnabled() {
        // Reads the local copy. It is true only when HARD_BLOCKING_LOCAL is explicitly false, so
        // an unset key means hard blocking.
        return !storage.getValue(HARD_BLOCKING_LOCAL).getBoolean().or(true);
    }

    public boolean isSamsungPackageDisablingEnabled() {
        return storage.getValue(SAMSUNG_PACKAGE_DISABLING_LOCAL).getBoolean().or(false);
    }

    public boolean isAfwSoftLockdownEnabled() {
        return storage.getValue(ACTIVITY_SUPPRESSION_LOCAL).getBoolean().or(false);
    }

    public boolean isAfwSamsungPackageDisabling() {
        return storage.getValue(AFW_SAMSUNG_PACKAGE_DISABLING_LOCAL).getBoolean().or(false);
    }

    public void setLockdownEnabled(boolean lockdownEnabled) {
        storage.setValue(LOCKDOWN_STATE, StorageValue.fromBoolean(lockdownEnabled));
    }

    public boolean isKioskSectionExists() {
        // Returns true only when the Kiosk section holds more than one entry. A section with
        // exactly one key, such as only ConfigurationIncomplete, counts as absent.
        if (storage.getSection(SECTION_KIOSK).size() > 1) return true;
        else return false;
    }

    public boolean isSpeedLockdownFloatingButtonEnabled() {
        return storage.getValue(SHOW_SPEED_LOCKDOWN_FLOATING_BUTTON).getBoolean().or(Boolean.FALSE);
    }

    public int getSpeedLockdownFloatingButtonThresholdTime() {
        return storage.getValue(SPEED_LOCKDOWN_FLOATING_BUTTON_THRESHOLD_TIME).getInteger().or(0);
    }

    public void setSpeedLockdownFloatingButtonState(int time) {
        // A time of 0 hides the button, and any other value shows it. For example, 30 stores true
        // and 30, while 0 stores false and 0. Both keys are always written together.
        storage.setValue(SHOW_SPEED_LOCKDOWN_FLOATING_BUTTON, StorageValue.fromBoolean(time != 0));
        storage.setValue(SPEED_LOCKDOWN_FLOATING_BUTTON_THRESHOLD_TIME, StorageValue.fromInt(time));
    }

    public int getCurrentProfileId() {
        // The fallback depends on which lockdowns are enabled. With only speed lockdown enabled, a
        // missing id gives 1; in every other case it gives 2. A stored id is returned as is.
        if(!isGeneralLockdownEnabled() && isSpeedLockdownEnabled()) {
            return storage.getValue(CURRENT_PROFILE).getInteger().or(1);
        }
        return storage.getValue(CURRENT_PROFILE).getInteger().or(2);
    }

    public boolean shouldHideSystemBar() {
        return storage.getValue(HIDE_SYSTEM_BAR).getBoolean().or(DEFAULT_VALUE_HIDE_SYSTEM_BAR);
    }

    public boolean shouldDisableStatusBarExpansion() {
        return storage.getValue(DISABLE_STATUS_BAR_EXPANSION).getBoolean().or(DEFAULT_VALUE_STATUS_BAR_EXPANSION);
    }

    void setDisableStatusBarExpansion(boolean shouldDisableStatusBarExpansion) {
        storage.setValue(DISABLE_STATUS_BAR_EXPANSION, StorageValue.fromBoolean(shouldDisableStatusBarExpansion));
    }

    public boolean shouldDisableSettingsChanges() {
        return storage.getValue(DISABLE_SETTINGS_CHANGES).getBoolean().or(DEFAULT_VALUE_DISABLE_SETTINGS_CHANGES);
    }

    public boolean shouldRunInFullScreen() {
        return storage.getValue(IS_FULL_SCREEN).getBoolean().or(DEFAULT_VALUE_FULL_SCREEN);
    }

    public String getKioskOrientation() {
        // Without a stored orientation this returns the literal "unspecified".
        return storage.getValue(FULL_LOCKDOWN_ORIENTATION).getString().or("unspecified");
    }

    public boolean shouldEnableFloatingButton() {
        // shouldEnableFloatingButton and isHomeButtonEnabled both invert the same key but use
        // different defaults. When HideFloatingHomeButton is absent, the first returns true and
        // the second false. When the key is set, they agree.
        return !storage.getValue(HIDE_FLOATING_HOME_BUTTON).getBoolean().or(Boolean.FALSE);
    }

    public boolean isHomeButtonEnabled() {
        return !storage.getValue(HIDE_FLOATING_HOME_BUTTON).getBoolean().or(Boolean.TRUE);
    }

    public int getLockdownLockScreenStatusBarHeight() {
        // -1 is returned when no height has been stored, so callers can tell unset from a real
        // height of 0.
        return storage.getValue(LOCKDOWN_LOCK_SCREEN_STATUS_BAR_HEIGHT).getInteger().or(-1);
    }

    public long getLockdownFinishedDelay() {
        // The setting is stored in seconds and returned in milliseconds. For example, 5 becomes
        // 5000, and a missing value gives 0.
        return storage.getValue(LOCKDOWN_FINISHED_DELAY).getLong().or(0L) * 1000;
    }

    public boolean isSystemInformationEnabled() {
        return storage.getValue(LOCKDOWN_ENABLE_SYSTEM_INFORMATION).getBoolean().or(false);
    }

    public boolean isNativeNotificationsEnabled() {
        return storage.getValue(LOCKDOWN_ENABLE_NATIVE_NOTIFICATIONS).getBoolean().or(false);
    }

    public boolean isOverviewButtonEnabled() {
        return storage.getValue(LOCKDOWN_ENABLE_OVERVIEW_BUTTON).getBoolean().or(false);
    }

    public boolean isPowerMenuEnabled() {
        // Power menu and keyguard default to enabled when the key is absent. Most other Kiosk
        // flags default to disabled.
        return storage.getValue(LOCKDOWN_ENABLE_POWER_MENU).getBoolean().or(true);
    }

    public boolean isKeyguardEnabled() {
        return storage.getValue(ENABLE_KEYGUARD).getBoolean().or(true);
    }

    public void clean(){
        // Removes the Kiosk, Speed and LockdownLocal sections. LockdownSettings, which holds
        // SkipClearRecentAppsHistory, is left in place.
        storage.deleteSection(SECTION_KIOSK);
        storage.deleteSection(SPEED_SECTION);
        storage.deleteSection(SECTION_LOCKDOWN_LOCAL);
    }

    public Optional<Integer> getRevertTimeOut() {
        // Returned as Optional with no default, so callers must handle absence themselves.
        return storage.getValue(REVERT_TIMEOUT).getInteger();
    }

    public Optional<String> getKioskSubFolder() {
        return storage.getValue(KIOSK_SUBFOLDER).getString();
    }

    LockdownGeneralProfile loadGeneralLockdownProfile() {
        // Menu items come from the Kiosk section, while the enabled flag is read through its full
        // section-and-key pair.
        SettingsStorageSection profileSettings = storage.getSection(SECTION_KIOSK);

        // A missing flag makes the profile disabled. Its menu items are still loaded.
        boolean enabled = storage.getValue(GENERAL_LOCKDOWN_ENABLED).getBoolean().or(false);
        List<LockdownMenuItem> menuItems = loadMenuItems(profileSettings);
        return new LockdownGeneralProfile(menuItems, environment.getAppDataKioskFolder(), enabled);
    }

    LockdownSpeedProfile loadSpeedLockdownProfile() throws ParseException {
        // Speed values are read through the section using bare key names, so every key here
        // belongs to the Speed section.
        SettingsStorageSection profileSettings = storage.getSection(SPEED_SECTION);

        boolean enabled = profileSettings.get(SPEED_ENABLED).getBoolean().or(false);
        // The threshold is parsed before the times. A bad threshold throws ParseException before
        // StartTime or EndTime are looked at, and a missing threshold gives 0 m/s.
        float threshold = getSpeedInMetersPerSecond(profileSettings.get(SPEED_THRESHOLD).getString().or("0"));
        int hysteresisEngage = profileSettings.get(SPEED_ENGAGE).getInteger().or(0);
        int hysteresisDisengage = profileSettings.get(SPEED_DISENGAGE).getInteger().or(0);
        // A missing or empty time becomes 0. A malformed one throws ParseException, and no profile
        // is built.
        long startTime = getTimeFromSettings(profileSettings.get(SPEED_STARTTIME));
        long endTime = getTimeFromSettings(profileSettings.get(SPEED_ENDTIME));
        int currentSpeedState = profileSettings.get(SPEED_STATE).getInteger().or(0);
        // Script file names stay null when absent rather than defaulting to an empty string.
        String scriptFile = profileSettings.get(SPEED_ENGAGE_SCRIPT).getString().orNull();
        String disengageScriptFile = profileSettings.get(SPEED_DISENGAGE_SCRIPT).getString().orNull();
        List<LockdownMenuItem> menuItems = loadMenuItems(profileSettings);
        return new LockdownSpeedProfile(menuItems, environment.getAppDataKioskFolder(), enabled, threshold,
                hysteresisEngage, hysteresisDisengage, startTime, endTime,
                currentSpeedState, scriptFile, disengageScriptFile);
    }

    private List<LockdownMenuItem> loadMenuItems(SettingsStorageSection settings) {
        List<LockdownMenuItem> items = new ArrayList<>();
        // A missing count gives 0 and so an empty list. A zero or negative count also skips the
        // loop.
        int count = settings.get(MENU_COUNT).getInteger().or(0);
        for (int i = 0; i < count; i++) {
            // Each item is read through MenuItemStorage at index i, for indices 0 up to count - 1
            // in order. The list keeps that index order.
            MenuItemStorage menuItemStorage = new MenuItemStorage(settings, i);
            items.add(new LockdownMenuItem(menuItemStorage.getName(),
                    uriHolderProvider.fromUrl(menuItemStorage.getUri()),
                    menuItemStorage.getImage(),
                    menuItemStorage.shouldAutoLaunch(),
                    menuItemStorage.isSingleApp()));
        }
        return items;
    }

    /**
     * Number of knots in one metre per second. Dividing by it turns a knots value into m/s.
     */
    private static final double NAUTICAL_MILES_COEF = 1.94384449244;

    private static float getSpeedInMetersPerSecond(String thresholdSpeed) throws ParseException {
        // Converts knots to m/s, since 1 m/s is 1.94384449244 knots. For example, "10" gives about
        // 5.14. A non-numeric string ends in ParseException.
        try {
            return (float) (Double.valueOf(thresholdSpeed) / NAUTICAL_MILES_COEF);
        } catch (NumberFormatException e) {
            throw new ParseException("Could not parse value: " + thresholdSpeed);
        }
    }

    private static long getTimeFromSettings(StorageValue value) throws ParseException {
        String string = value.getString().or("");
        if (StringUtils.isEmpty(string)) return 0;

        // A missing or empty value means 0. Any other value without a colon, shorter than five
        // characters, or with non-numeric digits, ends in ParseException. Only the presence of the
        // colon is checked, not its position.
        if (string.indexOf(':') != -1 && string.length() >= MINUTES_END) {
            // For "08:30", characters 0–2 give "08" and characters 3–5 give "30". Those parse to 8
            // and 30, which are passed to DateTimeUtils.getSeconds with 0 seconds.
            Optional<Integer> hr = ParseUtils.parseInteger(string.substring(0, MINUTES_BEGIN - 1));
            Optional<Integer> min = ParseUtils.parseInteger(string.substring(MINUTES_BEGIN, MINUTES_END));
            // If either part fails to parse, control falls through to the exception below rather
            // than returning a partial time.
            if (hr.isPresent() && min.isPresent()) {
                return DateTimeUtils.getSeconds(hr.get(), min.get(), 0);
            }
        }
        throw new ParseException("Could not parse value: " + value);
    }

    public void setOrientation(String orientation) {
        // Stored as given, and getKioskOrientation reads it back with "unspecified" as the
        // fallback.
        storage.setValue(FULL_LOCKDOWN_ORIENTATION, StorageValue.fromString(orientation));
    }

    boolean shouldAutoLaunchOnProfileSwitched() {
        // The stored flag is negative, so absence (false) means auto-launch is on.
        return !storage.getValue(DO_NOT_AUTO_LAUNCH_ON_PROFILE_SWITCH).getBoolean().or(false);
    }

    public boolean skipClearRecentAppsHistory() {
        // Reads from LockdownSettings, a section that clean does not delete.
        return storage.getValue(SKIP_CLEAR_RECENT_APPS_HISTORY).getBoolean().or(Boolean.FALSE);
    }
}
