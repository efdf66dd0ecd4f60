package net.quaritor.mobicontrol.util;

import java.util.Map;
import java.util.Set;

/**
 * One named key-value preference store. Reads take the value to return when the key is absent;
 * all writes go through {@link #applyTransaction(PrefsTransaction)}.
 */
public interface PrefsStorage {

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    boolean containsKey(String key);

    Set<String> getAllKeys();

    /**
     * The entries whose values are strings.
     */
    Map<String, String> getStringMap();

    /**
     * Applies all changes of the transaction at once.
     *
     * @return whether the changes were written
     */
    boolean applyTransaction(PrefsTransaction transaction);
}
