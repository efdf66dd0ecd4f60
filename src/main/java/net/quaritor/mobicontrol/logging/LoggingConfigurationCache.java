/*
 * Keeps the logging settings "max-size", "min-size" and "log-level" in a named preference storage.
 * setConfiguration writes only the keys that are present in the given map, and getConfiguration
 * reads back only the keys that have been stored, returning an immutable map.
 */
package net.quaritor.mobicontrol.logging;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

/**
 * Offloads caching of LoggingConfiguration into a separate class.
 */
public class LoggingConfigurationCache {
    private static final String PREF_NAME     = "LoggingConfiguration";
    private final PrefsStorage  storage;

    @Inject
    public LoggingConfigurationCache(final DeviceStorageProvider storageProvider) {
        storage = storageProvider.getStorage(PREF_NAME);
    }

    public void setConfiguration(final Map<String, Object> configurationMap) {
        // Each present key is written in its own transaction, so one missing key does not stop the
        // others. A value of the wrong type throws ClassCastException.
        if (configurationMap.containsKey("max-size")) {
            storage.applyTransaction(new PrefsTransaction(false).addInteger("max-size",
                    (Integer) configurationMap.get("max-size")));
        }
        if (configurationMap.containsKey("min-size")) {
            storage.applyTransaction(new PrefsTransaction(false).addInteger("min-size",
                    (Integer) configurationMap.get("min-size")));
        }
        if (configurationMap.containsKey("log-level")) {
            // The level is stored by its enum name, for example "VERBOSE".
            storage.applyTransaction(new PrefsTransaction(false).addString("log-level",
                    ((LogLevel) configurationMap.get("log-level")).name()));
        }

    }

    /**
     * The 0 defaults are never used, because each read is guarded by a containsKey check.
     */
    Map<String, Object> getConfiguration() {
        final ImmutableMap.Builder<String, Object> propertiesBuilder = new ImmutableMap.Builder<String, Object>();
        if (storage.containsKey("max-size")) {
            propertiesBuilder.put("max-size", storage.getInt("max-size", 0));
        }
        if (storage.containsKey("min-size")) {
            propertiesBuilder.put("min-size", storage.getInt("min-size", 0));
        }
        if (storage.containsKey("log-level")) {
            // A stored name that matches no LogLevel falls back to VERBOSE.
            propertiesBuilder.put("log-level",
                    EnumUtils.forName(LogLevel.class, storage.getString("log-level", LogLevel.VERBOSE.name()))
                            .or(LogLevel.VERBOSE));
        }

        return propertiesBuilder.build();
    }
}
