/*
 * Discards every write and delete and answers every read with empty results.
 */
package net.quaritor.mobicontrol.settings;

import java.util.Collections;
import java.util.List;

/**
 * Noop impl of {@link SettingsStorage}, that does nothing at all.
 */
public class NoopSettingsStorage implements SettingsStorage {

    @Override
    public StorageValue getValue(final StorageKey key) {
        return StorageValue.empty();
    }

    /**
     * Returns a fresh empty section rather than null, as the interface requires; its constructor
     * asserts that the name is non-empty.
     */
    @Override
    public SettingsStorageSection getSection(final String sectionName) {
        return new SettingsStorageSection(sectionName);
    }

    /**
     * Collections.emptyList() is immutable, so callers cannot add to the result.
     */
    @Override
    public List<SettingsStorageSection> getAllSections() {
        return Collections.emptyList();
    }

    @Override
    public List<SettingsStorageSection> getSectionsWithPrefix(final String prefix) {
        return Collections.emptyList();
    }

    @Override
    public void deleteKey(final StorageKey key) {
        // do nothing
    }

    @Override
    public void deleteKeysStartsWith(final StorageKey key) {
        // do nothing
    }

    @Override
    public void deleteSection(final String sectionName) {
        // do nothing
    }

    @Override
    public void setSection(final SettingsStorageSection section) {
        // do nothing
    }

    /**
     * Reports success although nothing is stored, so callers that check the result see no failure.
     */
    @Override
    public boolean setValue(StorageKey key, StorageValue value) {
        return true;
    }

}
