/*
 * Reads the logging settings from the "Logging" section of the settings storage, filling in
 * defaults for values that are absent, and writes incoming settings back into that section.
 * getLoggingConfiguration builds a map with max-size, min-size and log-level keys and also hands
 * it to the configuration cache, so each call refreshes the cache as a side effect. The log level
 * comes from two booleans: LogVerbose takes priority, then LogEnabled, otherwise ERROR.
 */
package net.quaritor.mobicontrol.advsettings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.LogLevel;
import net.quaritor.mobicontrol.logging.LoggingConfigurationCache;
import net.quaritor.mobicontrol.messagebus.MessageData;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;

public class AdvancedSettingsStorage {

    /**
     * 800 × 1024 = 819200, used when LogMaxsize has no integer value.
     */
    private static final int DEFAULT_800_KB = 819200;
    /**
     * 200 × 1024 = 204800, used when LogMinsize has no integer value.
     */
    private static final int DEFAULT_200_KB = 204800;

    private static final String LOG_MAX_SIZE = "LogMaxsize";
    private static final String LOG_MIN_SIZE = "LogMinsize";
    private static final String LOG_VERBOSE = "LogVerbose";
    private static final String LOG_ENABLED = "LogEnabled";

    /**
     * Every key below lives in this section; getStorageLogConfiguration reads the same section by
     * its literal name, so the two must stay in step.
     */
    private static final StorageKey STORAGE_KEY = StorageKey.forSection("Logging");

    private final SettingsStorage storage;
    private final LoggingConfigurationCache configurationCache;

    @Inject
    public AdvancedSettingsStorage(final SettingsStorage storage,
                                   final LoggingConfigurationCache configurationCache) {
        this.storage = storage;
        this.configurationCache = configurationCache;
    }

    public Map<String, Object> getLoggingConfiguration() {
        final Map<String, Object> mapConfiguration = new HashMap<>();
        mapConfiguration.put("max-size", getLogMaxSize());
        mapConfiguration.put("min-size", getLogMinSize());
        mapConfiguration.put("log-level", getLogLevel());

        // Each call passes the freshly read values to the cache, even when the caller only wanted
        // the map.
        configurationCache.setConfiguration(mapConfiguration);

        return mapConfiguration;
    }

    /**
     * The message entries are first written into the given section object, then the whole section
     * is persisted. Keys already in the section that the message does not mention are therefore
     * kept.
     */
    public void storeConfigurationFromMessageDataToStorage(final SettingsStorageSection section, final MessageData extraData) {
        SettingsStorageSectionToMessageDataMapper.saveMessageDataAsSettingStorageData(section, extraData);
        storage.setSection(section);
    }

    SettingsStorageSection getStorageLogConfiguration() {
        return storage.getSection("Logging");
    }

    /**
     * Example: LogVerbose=true gives VERBOSE whatever LogEnabled says. LogVerbose absent and
     * LogEnabled=false gives ERROR. Both absent gives DEBUG, because readDebugLogStatus defaults
     * to true.
     */
    private LogLevel getLogLevel() {
        if (isVerboseLoggingEnabled()) {
            return LogLevel.VERBOSE;
        } else if (readDebugLogStatus()) {
            return LogLevel.DEBUG;
        } else {
            return LogLevel.ERROR;
        }
    }

    /**
     * Return the Log Max Size
     *
     * @return (int)
     */
    private int getLogMaxSize() {
        return storage.getValue(STORAGE_KEY.withKey(LOG_MAX_SIZE)).getInteger()
                .or(DEFAULT_800_KB);
    }

    /**
     * Return the Log Min Size
     *
     * @return (int)
     */
    private int getLogMinSize() {
        return storage.getValue(STORAGE_KEY.withKey(LOG_MIN_SIZE)).getInteger()
                .or(DEFAULT_200_KB);
    }

    /**
     * Return the Log Verbose
     *
     * @return (boolean)
     */
    private boolean isVerboseLoggingEnabled() {
        // An absent value counts as off.
        return storage.getValue(STORAGE_KEY.withKey(LOG_VERBOSE)).getBoolean()
                .or(false);
    }

    /*
     * If the LogEnabled is 1, the debug logs will be enabled.
     */
    private boolean readDebugLogStatus() {
        // Unlike LogVerbose, an absent LogEnabled counts as on, so a device with no logging
        // settings logs at DEBUG.
        final Optional<Boolean> optionalLogEnabled = storage.getValue(STORAGE_KEY.withKey(LOG_ENABLED)).getBoolean();
        if (optionalLogEnabled.isPresent()) {
            return optionalLogEnabled.get();
        }
        return true;
    }

}
