package net.quaritor.comm.connectionsettings;

import javax.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * Stores the settings for the Debug Mode configuration.
 * <p/>
 * Provides access to read and set the debug mode.
 */
public class DebugModeSettings {
    protected static final StorageKey DEBUG_MODE_KEY = StorageKey.forSectionAndKey("Logging", "InternalMode");
    private final SettingsStorage storage;

    @Inject
    public DebugModeSettings(SettingsStorage storage) {
        this.storage = storage;
    }

    public boolean isDebugMode() {
        // An absent value reads as false, so debug mode is off until set.
        return storage.getValue(DEBUG_MODE_KEY).getBoolean().or(false);
    }

    public void setDebugMode(boolean isDebug) {
        storage.setValue(DEBUG_MODE_KEY, StorageValue.fromBoolean(isDebug));
    }

    /**
     * After deletion isDebugMode returns false again.
     */
    public void clear() {
        storage.deleteKey(DEBUG_MODE_KEY);
    }
}
