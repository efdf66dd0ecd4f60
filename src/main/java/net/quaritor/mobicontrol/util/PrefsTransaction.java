package net.quaritor.mobicontrol.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A batch of preference changes, applied at once by {@link PrefsStorage#applyTransaction}. When
 * built with clearFirst, the store is emptied before the changes are applied. Each key keeps only
 * its last change, so a later add overrides an earlier remove and the other way round.
 */
public class PrefsTransaction {

    private final boolean clearFirst;
    /** Key to new value, in order of change; a null value removes the key. */
    private final Map<String, Object> changes = new LinkedHashMap<>();

    public PrefsTransaction(final boolean clearFirst) {
        this.clearFirst = clearFirst;
    }

    public PrefsTransaction addString(final String key, final String value) {
        changes.put(key, value);
        return this;
    }

    public PrefsTransaction addInteger(final String key, final int value) {
        changes.put(key, value);
        return this;
    }

    public PrefsTransaction addLong(final String key, final long value) {
        changes.put(key, value);
        return this;
    }

    public PrefsTransaction addBoolean(final String key, final boolean value) {
        changes.put(key, value);
        return this;
    }

    public PrefsTransaction removeKey(final String key) {
        changes.put(key, null);
        return this;
    }

    /**
     * For {@link PrefsStorage} implementations: whether to empty the store first.
     */
    public boolean isClearFirst() {
        return clearFirst;
    }

    /**
     * For {@link PrefsStorage} implementations: key to String, Integer, Long or Boolean value, or
     * to null for a removed key.
     */
    public Map<String, Object> getChanges() {
        return Collections.unmodifiableMap(changes);
    }
}
