/*
 * Reads collected-item definitions from the "DataCollection" and "TEM" settings sections and turns
 * them into CollectedItems groups through CollectedItemsParser. Every public query reads storage
 * again, so results follow the current settings and nothing is cached. The list-returning reader
 * keeps one group per collector key, and the set-returning queries flatten those groups into
 * single item sets. Raw key/value maps of each section are also exposed unparsed.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.util.ParseUtils;

/**
 * Built by injection; holds no state besides its two collaborators, so repeated calls are
 * independent.
 */
public class CollectedItemsStorage {
    public static final String SECTION_DATA_COLLECTION = "DataCollection";
    public static final String SECTION_TEM_COLLECTION = "TEM";
    private final SettingsStorage settingsStorage;
    private final CollectedItemsParser parser;
    /**
     * Only keys whose first character is this letter are parsed; any other key in a section is
     * ignored.
     */
    private static final Character SECTION_R_COLLECTION = 'R';

    @Inject
    CollectedItemsStorage(SettingsStorage settingsStorage, CollectedItemsParser parser) {
        this.settingsStorage = settingsStorage;
        this.parser = parser;
    }

    /**
     * Returns DataCollection groups first, then TEM groups; the list from the first read is a
     * fresh ArrayList, so appending the second read to it is allowed.
     */
    public List<CollectedItems> get() {
        List<CollectedItems> itemsList = readDataCollectedItems(SECTION_DATA_COLLECTION);
        itemsList.addAll(readDataCollectedItems(SECTION_TEM_COLLECTION));
        return itemsList;
    }

    public Set<CollectedItem> getCollectedItemsForDataCollection() {
        List<CollectedItems> collectedItemsNonTem = readDataCollectedItems(SECTION_DATA_COLLECTION);
        return flatten(collectedItemsNonTem);
    }

    public Set<CollectedItem> getAllTemCollectedItems() {
        List<CollectedItems> collectedItemsTem = readDataCollectedItems(SECTION_TEM_COLLECTION);
        return flatten(collectedItemsTem);
    }

    /**
     * A key with no string value is parsed as an empty string rather than being skipped.
     */
    private List<CollectedItems> readDataCollectedItems(String section) {
        SettingsStorageSection storageSection = settingsStorage.getSection(section);
        final List<CollectedItems> itemsList = new ArrayList<>();

        for (String key : storageSection.keySet()) {
            String collectorItemsString = storageSection.get(key).getString().or("");

            // For example, "R12" is parsed for collector 12, while "Interval" is skipped.
            if (key.charAt(0) == SECTION_R_COLLECTION) {
                parseCollectedItems(section, itemsList, key, collectorItemsString);
            }
        }
        return itemsList;
    }

    /**
     * The text after the leading letter must parse as an integer; if ParseUtils yields no value,
     * for example for "Rx", the entry adds nothing.
     */
    private void parseCollectedItems(String section, List<CollectedItems> itemsList, String key, String collectorItemsString) {
        Optional<Integer> collectorId = ParseUtils.parseInteger(key.substring(1));
        if (collectorId.isPresent()) {
            // The section name is passed on so each parsed group records which section it came
            // from.
            itemsList.add(parser.parse(collectorItemsString, collectorId.get(), section));
        }
    }

    /**
     * Merges all groups into one HashSet, so an item that equals one in another group appears only
     * once; an empty list gives an empty set.
     */
    private static Set<CollectedItem> flatten(List<CollectedItems> collectedItemsList) {
        final Set<CollectedItem> collectedItemSet = new HashSet<>();

        for (CollectedItems collectedItems : collectedItemsList) {
            collectedItemSet.addAll(collectedItems.getItems());
        }

        return collectedItemSet;
    }

    /**
     * Unlike the methods above, returns the section's entries as stored, including keys that do
     * not start with the filter letter.
     */
    public Map<String, String> getCollectedItemEntries() {
        SettingsStorageSection storageSection = settingsStorage.getSection(SECTION_DATA_COLLECTION);
        return storageSection.getSectionMap();
    }

    public Map<String, String> getScheduledTemEntries() {
        SettingsStorageSection storageSection = settingsStorage.getSection(SECTION_TEM_COLLECTION);
        return storageSection.getSectionMap();
    }
}
