/*
 * Named, mutable map from key to StorageValue for one settings section, as read from or written to
 * a SettingsStorage. Copies made by the two-argument constructor or rename get their own map but
 * share the StorageValue objects. getSha1 digests the string values in key order.
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Settings storage section.
 */
public class SettingsStorageSection {

    private final String name;
    private final Map<String, StorageValue> pairs;

    public SettingsStorageSection(final String name) {
        Assert.hasLength(name, "Name should not be null or empty");
        this.name = name;
        this.pairs = new HashMap<>();
    }

    /**
     * Copies the other section's entries into a new map under the given name; unlike the
     * one-argument constructor, it does not check the name.
     */
    public SettingsStorageSection(final String name, final SettingsStorageSection section) {
        Assert.notNull(section);
        this.name = name;
        this.pairs = new HashMap<>(section.pairs);
    }

    public String getName() {
        return name;
    }

    public SettingsStorageSection rename(final String newName) {
        return new SettingsStorageSection(newName, this);
    }

    /**
     * Read-only view backed by the live map, so later put calls show through.
     */
    public Set<String> keySet() {
        return Collections.unmodifiableSet(pairs.keySet());
    }

    /**
     * A missing key yields StorageValue.empty(), but a key put with a null value returns null
     * because containsKey is true.
     */
    public StorageValue get(final String key) {
        if (pairs.containsKey(key)) {
            return pairs.get(key);
        } else {
            return StorageValue.empty();
        }
    }

    public void put(final String key, final StorageValue value) {
        pairs.put(key, value);
    }

    public int size() {
        return pairs.size();
    }

    /**
     * Sorts the keys so map order cannot change the digest, then feeds only the string values,
     * encoded in the platform default charset, into SHA-1. Keys and values without a string form
     * are not hashed.
     */
    public String getSha1() {
        try {
            final MessageDigest md = MessageDigest.getInstance("sha-1");
            final List<String> keys = new ArrayList<>(pairs.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                Optional<String> string = pairs.get(key).getString();
                if (string.isPresent()) {
                    md.update(string.get().getBytes());
                }
            }
            return StringUtils.byteArrayToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Collection<StorageValue> values() {
        return Collections.unmodifiableCollection(pairs.values());
    }

    /**
     * Copies only entries that have a string form into a new, modifiable map.
     */
    public Map<String, String> getSectionMap() {
        Map<String, String> map = new HashMap<>(pairs.size());
        for (Map.Entry<String, StorageValue> entry : pairs.entrySet()) {
            if (entry.getValue().getString().isPresent()) {
                map.put(entry.getKey(), entry.getValue().getString().get());
            }
        }
        return map;
    }
}
