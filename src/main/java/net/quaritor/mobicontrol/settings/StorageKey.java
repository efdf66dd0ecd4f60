package net.quaritor.mobicontrol.settings;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Helper class for building Keys used in storage.
 */
public class StorageKey {

    /**
     * Index values not above -1 count as absent: getIndexedKey and toKeyString append the index
     * only when it is greater than this.
     */
    public static final int NO_INDEX = -1;

    /**
     * fromString accepts at most two dot-separated tokens, "section" or "section.key".
     */
    private static final int SPLIT_MAXIMUM_LENGTH = 2;

    private final String section;
    private final String suffix;
    private final String key;
    private final int index;

    StorageKey(final String section, final String suffix, final String key, final int index) {
        this.section = section;
        this.suffix = suffix;
        this.key = key;
        this.index = index;
    }

    /**
     * Creates a {@link StorageKey} for section only.
     *
     * @param section - section name.
     * @return {@link StorageKey} for section
     */
    public static StorageKey forSection(final String section) {
        return new StorageKey(section, null, null, NO_INDEX);
    }

    /**
     * Creates a {@link StorageKey} for section and key.
     *
     * @param section - section name.
     * @param key     - key name.
     * @return {@link StorageKey} for section and key.
     */
    public static StorageKey forSectionAndKey(final String section, final String key) {
        return new StorageKey(section, null, key, NO_INDEX);
    }

    /**
     * Creates a {@link StorageKey} for section and key with specific index.
     *
     * @param section - section name.
     * @param key     - key name.
     * @param index   - index number associated with this {@link StorageKey}
     * @return {@link StorageKey} for section, key and index.
     */
    public static StorageKey forSectionKeyIndex(final String section, final String key, final int index) {
        return new StorageKey(section, null, key, index);
    }

    /**
     * Creates a {@link StorageKey} based on string representation of key. This method is expecting a valid key string.
     *
     * @param key - a string.
     * @return {@link StorageKey} based on provided string
     */
    public static StorageKey fromString(final String key) {
        // split takes a regex, so the dot is escaped. "Device.Name" gives section "Device" and key
        // "Name". Suffix and index are never parsed back: "Sec_sfx.Item3" yields section "Sec_sfx"
        // and key "Item3".
        String[] keyTokens = key.split("\\.");
        if (keyTokens.length > SPLIT_MAXIMUM_LENGTH) {
            throw new IllegalArgumentException("Passed key parameter is not valid key string.");
        }
        return keyTokens.length == 2 ? forSectionAndKey(keyTokens[0], keyTokens[1]) : forSection(keyTokens[0]);
    }

    public String getSection() {
        return section;
    }

    public String getKey() {
        return key;
    }

    public String getIndexedKey() {
        // The index is appended with no separator: key "Item" with index 2 gives "Item2", and
        // index 0 gives "Item0".
        return index > NO_INDEX ? key + index : key;
    }

    /**
     * Instances are immutable. withSuffix, withKey and at each return a new key that keeps the
     * other three fields.
     */
    public StorageKey withSuffix(final String suffix) {
        return new StorageKey(section, suffix, key, index);
    }

    public StorageKey withKey(final String key) {
        return new StorageKey(section, suffix, key, index);
    }

    public StorageKey at(final int newIndex) {
        return new StorageKey(section, suffix, key, newIndex);
    }

    /**
     * Returns {@link String} representation of StorageKey.
     *
     * @return formatted String representation.
     */
    public String toKeyString() {
        // Format is section[_suffix][.key][index]. Section "S", suffix "x", key "K" and index 3
        // give "S_x.K3". The index is appended even without a key, so forSection("S").at(2) gives
        // "S2".
        final StringBuilder builder = new StringBuilder();
        builder.append(section);
        if (!StringUtils.isEmpty(suffix)) {
            builder.append('_');
            builder.append(suffix);
        }
        if (!StringUtils.isEmpty(key)) {
            builder.append('.');
            builder.append(key);
        }
        if (index > NO_INDEX) {
            builder.append(index);
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return toKeyString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final StorageKey that = (StorageKey) o;

        if (index != that.index) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        // section must be non-null, because equals and hashCode both dereference it.
        if (!section.equals(that.section)) {
            return false;
        }
        // A null suffix and an empty suffix compare equal, just as toKeyString omits both.
        if (!StringUtils.fixNull(suffix).equals(StringUtils.fixNull(that.suffix))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = section.hashCode();
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
