package net.quaritor.mobicontrol.settings;

import java.util.List;

/**
 * Settings are grouped into named sections, and each value is addressed by a section and a key.
 */
public interface SettingsStorage {

    /**
     * Delete a value from the storage by key.
     *
     * @param key key of the value that should be deleted
     */
    void deleteKey(StorageKey key);

    /**
     * Deletes all entries starting with the provided key.
     * @param key value
     */
    void deleteKeysStartsWith(StorageKey key);

    /**
     * Delete a complete section including all values.
     *
     * @param sectionName name of the section to delete
     */
    void deleteSection(String sectionName);

    /**
     * Get all sections from the storage. Sections may be empty.
     *
     * @return a list of all sections.
     */
    List<SettingsStorageSection> getAllSections();

    /**
     * Get a section from the storage.
     * The returned section object may be empty but not null.
     *
     * @param fullSectionName name of the section. Must not be null or empty.
     * @return A single section if found. Never null - may be empty.
     */
    SettingsStorageSection getSection(String fullSectionName);

    /**
     * Get all sections whose names start with the provided prefix.
     *
     * @param sectionPrefix prefix of the section names
     * @return a list of sections. Never null, but may be empty.
     */
    List<SettingsStorageSection> getSectionsWithPrefix(String sectionPrefix);

    /**
     * @param key key for section and key
     * @return StorageValue for either String or ByteArray.
     */
    StorageValue getValue(StorageKey key);

    /**
     * Store a complete section to the storage.
     *
     * @param settingsStorageSection the section to store
     */
    void setSection(SettingsStorageSection settingsStorageSection);

    /**
     * @param key      section and key
     * @param value    string or ByteArray value
     * @return true if stored/updated successfully. false otherwise.
     */
    boolean setValue(StorageKey key, StorageValue value);

}
