package net.quaritor.mobicontrol.messagebus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extra data of a {@link Message}: values by key, with typed accessors. A getter of a key that
 * is absent returns null, false, or the given default.
 */
public class MessageData extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public Object getObject(final String key) {
        return get(key);
    }

    public void putString(final String key, final String value) {
        put(key, value);
    }

    public String getString(final String key) {
        return (String) get(key);
    }

    public void putInt(final String key, final int value) {
        put(key, value);
    }

    /**
     * @return the value, 0 when the key is absent
     */
    public int getInt(final String key) {
        return getInt(key, 0);
    }

    public int getInt(final String key, final int defaultValue) {
        final Object value = get(key);
        return value == null ? defaultValue : (Integer) value;
    }

    public void putLong(final String key, final long value) {
        put(key, value);
    }

    public void putBoolean(final String key, final boolean value) {
        put(key, value);
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final Object value = get(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    public <T> void putArrayList(final String key, final ArrayList<T> value) {
        put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getArrayList(final String key) {
        return (ArrayList<T>) get(key);
    }
}
