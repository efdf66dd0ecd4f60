/*
 * A thin layer over Android's Settings provider, using one ContentResolver taken at construction.
 * Reads return the provider's value directly, which is null for an unset string. Writes turn a
 * refused permission into a logged false, so callers get one boolean outcome. writeSetting maps a
 * type name onto one of the three write methods.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes Android's secure, global and system settings. Writes need the agent's settings
 * permissions; a write the platform refuses returns false.
 */
public class AndroidSecureSettingsManager implements SecureSettingsManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidSecureSettingsManager.class);

    private final ContentResolver resolver;

    @Inject
    public AndroidSecureSettingsManager(final Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public Set<SettingsType> getSettingsTypes() {
        // Reports all three types, built from the enum on each call, so a new constant would be
        // included too.
        return EnumSet.allOf(SettingsType.class);
    }

    @Nullable
    @Override
    public String readSecureSettingString(final String settingName) {
        return Settings.Secure.getString(resolver, settingName);
    }

    @Override
    public String readGlobalSettingString(final String settingName) {
        return Settings.Global.getString(resolver, settingName);
    }

    @Override
    public String readSystemSettingString(final String settingName) {
        return Settings.System.getString(resolver, settingName);
    }

    @Override
    public int readGlobalSettingInt(final String settingName, final int defaultValue) {
        // defaultValue is returned when the setting is missing. With this overload, a stored value
        // that is not an integer also yields the default.
        return Settings.Global.getInt(resolver, settingName, defaultValue);
    }

    @Override
    public boolean writeSecureSetting(final String settingName, @Nullable final String value) {
        try {
            // putString returns the provider's own result, which can be false without any
            // exception.
            return Settings.Secure.putString(resolver, settingName, value);
        } catch (SecurityException e) {
            LOGGER.error("Not allowed to write secure setting {}", settingName, e);
            return false;
        }
    }

    @Override
    public boolean writeGlobalSetting(final String settingName, @Nullable final String value) {
        try {
            return Settings.Global.putString(resolver, settingName, value);
        } catch (SecurityException e) {
            LOGGER.error("Not allowed to write global setting {}", settingName, e);
            return false;
        }
    }

    @Override
    public boolean writeSystemSetting(final String settingName, @Nullable final String value) {
        try {
            return Settings.System.putString(resolver, settingName, value);
        } catch (SecurityException | IllegalArgumentException e) {
            LOGGER.error("Not allowed to write system setting {}", settingName, e);
            return false;
        }
    }

    /**
     * The type is a {@link SettingsType} name in any case ("secure", "GLOBAL", ...); an unknown type
     * writes nothing.
     */
    @Override
    public boolean writeSetting(final String settingsType, final String settingName, @Nullable final String value) {
        final SettingsType type;
        try {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so "secure"
            // becomes SECURE even under Turkish rules. A null type throws NullPointerException
            // here, which is not caught.
            type = SettingsType.valueOf(settingsType.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unknown settings type {}", settingsType);
            return false;
        }
        switch (type) {
            case SECURE:
                return writeSecureSetting(settingName, value);
            case GLOBAL:
                return writeGlobalSetting(settingName, value);
            // The default branch covers SYSTEM, the only remaining constant.
            default:
                return writeSystemSetting(settingName, value);
        }
    }
}
