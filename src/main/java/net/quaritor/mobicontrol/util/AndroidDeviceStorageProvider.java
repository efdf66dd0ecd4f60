/*
 * Backs the agent's PrefsStorage with Android SharedPreferences, in either the normal or the
 * device-protected data area. The provider holds the Context and opens a private preferences file
 * by name on each request. SharedPreferencesStorage wraps that file: reads pass straight through,
 * and a PrefsTransaction becomes one Editor session that clears if asked, applies each change by
 * value type and commits.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Preference stores on Android's SharedPreferences.
 */
public class AndroidDeviceStorageProvider implements DeviceStorageProvider {
    private final Context context;

    public AndroidDeviceStorageProvider(final Context context) {
        this.context = context;
    }

    @Override
    public PrefsStorage getStorage(final String name) {
        // Android keeps one SharedPreferences instance per file name in a process, so stores from
        // repeated calls with the same name see the same data.
        return new SharedPreferencesStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public PrefsStorage getDeviceProtectedStorage(final String name) {
        // This is a separate file from the one getStorage opens, even for the same name;
        // createDeviceProtectedStorageContext needs API level 24.
        return new SharedPreferencesStorage(context.createDeviceProtectedStorageContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    static class SharedPreferencesStorage implements PrefsStorage {
        private final SharedPreferences preferences;

        SharedPreferencesStorage(final SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public String getString(final String key, final String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        @Override
        public int getInt(final String key, final int defaultValue) {
            // SharedPreferences throws ClassCastException when the key holds another type, for
            // example an int read of a value written with addString.
            return preferences.getInt(key, defaultValue);
        }

        @Override
        public long getLong(final String key, final long defaultValue) {
            return preferences.getLong(key, defaultValue);
        }

        @Override
        public boolean getBoolean(final String key, final boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        @Override
        public boolean containsKey(final String key) {
            return preferences.contains(key);
        }

        @Override
        public Set<String> getAllKeys() {
            return preferences.getAll().keySet();
        }

        @Override
        public Map<String, String> getStringMap() {
            // Only String values are copied; an entry such as "count" holding 5 from addInteger is
            // left out.
            final Map<String, String> result = new HashMap<>();
            for (final Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    result.put(entry.getKey(), (String) entry.getValue());
                }
            }
            return result;
        }

        @Override
        public boolean applyTransaction(final PrefsTransaction transaction) {
            final SharedPreferences.Editor editor = preferences.edit();
            // The Editor applies clear before all of its puts and removes at commit, so the
            // changes below land in the emptied file.
            if (transaction.isClearFirst()) {
                editor.clear();
            }
            for (final Map.Entry<String, Object> change : transaction.getChanges().entrySet()) {
                final Object value = change.getValue();
                if (value == null) {
                    editor.remove(change.getKey());
                } else if (value instanceof Integer) {
                    editor.putInt(change.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(change.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(change.getKey(), (Boolean) value);
                } else {
                    // Strings land here; any other non-null type would be stored as its toString
                    // text.
                    editor.putString(change.getKey(), value.toString());
                }
            }
            // commit writes synchronously on the calling thread and returns false if the write
            // failed.
            return editor.commit();
        }
    }
}
