/*
 * Reads and clears the CustomData section of settings storage. readAll parses each key's string
 * value into a CustomDataConfig via CustomDataConfigParser, readCustomDataItems returns the raw
 * section map unparsed, and an agent wipe message deletes the whole section.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads Custom Data from settings storage.
 * Custom Data in the settings storage is expected to be stored under Custom Data section
 */
@Subscriber
public class CustomDataStorage {

    public static final String SETTINGS_STORAGE_SECTION_NAME = "CustomData";
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDataStorage.class);

    private final SettingsStorage settingsStorage;

    @Inject
    public CustomDataStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Result order follows the section's key set iteration; the list can be empty but is never
     * null.
     */
    public List<CustomDataConfig> readAll() {
        SettingsStorageSection section = settingsStorage.getSection(SETTINGS_STORAGE_SECTION_NAME);
        Set<String> keys = section.keySet();
        List<CustomDataConfig> customDataConfigs = new ArrayList<>();
        for (String key : keys) {
            StorageValue value = section.get(key);
            try {
                // Keys whose stored value has no string form are skipped without logging.
                Optional<String> optionalString = value.getString();
                if (optionalString.isPresent()) {
                    final CustomDataConfig customDataConfig = CustomDataConfigParser.parse(key, optionalString.get());
                    customDataConfigs.add(customDataConfig);
                    LOGGER.debug("- customDataConfig: {}", customDataConfig);
                }
            } catch (CustomDataParserException e) {
                LOGGER.error("- failed!", e);
            }
        }
        return customDataConfigs;
    }

    public Map<String, String> readCustomDataItems() {
        return settingsStorage.getSection(SETTINGS_STORAGE_SECTION_NAME).getSectionMap();
    }

    /**
     * Runs on the agent wipe message, so the stored custom data URIs are removed along with the
     * rest of the wiped agent state.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void deleteCustomDataSection() {
        LOGGER.debug("Deleting custom data section");
        settingsStorage.deleteSection(SETTINGS_STORAGE_SECTION_NAME);
    }
}
