package net.quaritor.comm.communication;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Provides access to the values related to the wake lock setting.</p>
 */
public class WakeLockStorage {

    private static final Logger LOGGER =  LoggerFactory.getLogger(WakeLockStorage.class);
    private final SettingsStorage storage;
    private final StorageKey key;
    private final boolean defaultValue;

    /**
     * Each subclass fixes its own key and default, and every read and write here uses only that
     * key.
     */
    @Inject
    protected WakeLockStorage(SettingsStorage storage, StorageKey key, boolean defaultValue) {
        this.storage = storage;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * <p>Sets specified enabled/disabled value in storage.</p>
     * @param isEnableKey enable or disable wake lock
     */
    protected void setEnableKey(boolean isEnableKey) {
        // This is stored as a boolean StorageValue and read back with getBoolean in isEnabled.
        setBooleanValue(key, isEnableKey);
    }

    /**
     * <p>Retrieves enabled/disabled value from storage.</p>
     * @return key value
     */
    protected boolean isEnabled() {
        // The default given by the subclass applies whenever nothing usable is stored under the
        // key.
        return getBooleanValue(key, this.defaultValue);
    }

    /**
     * <p>Saves specified boolean value to the specified storage key.</p>
     * @param key key where to save value or set
     * @param value boolean value
     */
    protected void setBooleanValue(StorageKey key, boolean value) {
        storage.setValue(key, StorageValue.fromBoolean(value));
        LOGGER.debug("storage set to {}", value);
    }

    /**
     * <p>Retrieves boolean value from the specified storage key.</p>
     *
     * @param key           key for which to return the value
     * @param defaultValue  default to return
     * @return the boolean value associated with this key or the specified default value
     */
    protected boolean getBooleanValue(StorageKey key, boolean defaultValue) {
        Optional<Boolean> value = storage.getValue(key).getBoolean();
        // When getBoolean gives absent, the supplied default is returned. For example, with
        // default false, a missing key reads as false.
        Boolean actual = value.or(defaultValue);

        LOGGER.debug("got {} from storage", actual);

        return actual;
    }
}
