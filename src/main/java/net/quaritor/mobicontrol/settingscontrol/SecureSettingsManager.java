/*
 * Reads and writes named device settings in the secure, global and system scopes, and each string
 * write reports success as a boolean. Global booleans are built on the int and string methods,
 * using "1" and "0".
 */
package net.quaritor.mobicontrol.settingscontrol;

import java.util.Set;

import javax.annotation.Nullable;

public interface SecureSettingsManager {

    Set<SettingsType> getSettingsTypes();

    @Nullable
    String readSecureSettingString(String settingName);

    String readGlobalSettingString(String settingName);

    String readSystemSettingString(String settingName);

    int readGlobalSettingInt(String settingName, int defaultValue);

    default boolean readGlobalSettingBoolean(String settingName){
        // A missing setting falls back to 0 and reads false; only values above zero count as true,
        // so a negative value also reads false.
        return readGlobalSettingInt(settingName, 0) > 0;
    }

    boolean writeSecureSetting(String settingName, @Nullable String value);

    boolean writeGlobalSetting(String settingName, @Nullable String value);

    default void writeGlobalSetting(String settingName, boolean value){
        // Writes "1" or "0", which readGlobalSettingBoolean reads back as true or false; the
        // boolean success result of the write is dropped.
        writeGlobalSetting(settingName, value ? "1" : "0");
    }

    boolean writeSystemSetting(String settingName, @Nullable String value);

    boolean writeSetting(String settingsType, String settingName, @Nullable String value);
}
