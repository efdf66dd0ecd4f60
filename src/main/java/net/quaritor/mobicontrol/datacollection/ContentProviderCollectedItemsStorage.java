/*
 * Stores content provider collected items in settings and reads them back. Each item is saved
 * under a caller-chosen key as a key/value string in one section, and its schedule is stored
 * separately through ScheduleStorage under the same key in another section. Reading joins the two
 * again, and any entry whose schedule does not come back as an IntervalSchedule is dropped.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

public final class ContentProviderCollectedItemsStorage {
    /**
     * Package-visible, unlike the other section and field names.
     */
    static final String SECTION_CONTENT_PROVIDER_COLLECTOR = "ContentProviderCollectors";
    private static final String SECTION_CONTENT_PROVIDER_SCHEDULE = "ContentProviderSchedules";
    private static final String KEY_CLIENT_CONTENT_PROVIDER_URI = "client_content_provider_uri";
    private static final String KEY_COLLECTOR_ID = "collector_id";
    private static final String KEY_SCHEDULE_ID = "schedule_id";
    private static final String KEY_SEND_ONLY_IF_DIFFERENT = "send_only_if_different";
    /**
     * Only the initial size of the list built in getAll; the list grows past it as needed.
     */
    private static final int DEFAULT_ARRAY_CAPACITY = 3;

    private final SettingsStorage settingsStorage;
    private final ScheduleStorage scheduleStorage;

    @Inject
    ContentProviderCollectedItemsStorage(final SettingsStorage settingsStorage, final ScheduleStorage scheduleStorage) {
        this.settingsStorage = settingsStorage;
        this.scheduleStorage = scheduleStorage;
    }

    /**
     * Two writes under the same key: the serialized item, then its schedule. putting the same key
     * again replaces both.
     */
    public void put(final String key, final ContentProviderCollectedItem item) {
        settingsStorage.setValue(StorageKey.forSectionAndKey(SECTION_CONTENT_PROVIDER_COLLECTOR, key),
                StorageValue.fromString(serializeItem(item)));
        scheduleStorage.put(key, SECTION_CONTENT_PROVIDER_SCHEDULE, item.getSchedule());
    }

    /**
     * Removes both the item entry and its schedule, mirroring put.
     */
    public void remove(final String key) {
        settingsStorage.deleteKey(StorageKey.forSectionAndKey(SECTION_CONTENT_PROVIDER_COLLECTOR, key));
        scheduleStorage.delete(key, SECTION_CONTENT_PROVIDER_SCHEDULE);
    }

    /**
     * Reads every key in the collector section; a missing string value is deserialized as an empty
     * string, and entries that deserialize to null are left out of the result.
     */
    public List<ContentProviderCollectedItem> getAll() {
        SettingsStorageSection collectorsSection =
                settingsStorage.getSection(SECTION_CONTENT_PROVIDER_COLLECTOR);

        List<ContentProviderCollectedItem> allItems = new ArrayList<>(DEFAULT_ARRAY_CAPACITY);
        for (String key : collectorsSection.keySet()) {
            ContentProviderCollectedItem collectedItem = deserializeItem(collectorsSection.get(key).getString().or(""), scheduleStorage);
            if (collectedItem != null) {
                allItems.add(collectedItem);
            }
        }

        return allItems;
    }

    /**
     * Deletes the collector section, so getAll afterwards returns an empty list.
     */
    public void wipe() {
        settingsStorage.deleteSection(SECTION_CONTENT_PROVIDER_COLLECTOR);
    }

    /**
     * Stores four fields; the schedule is stored only by its id, and its full data comes from
     * ScheduleStorage on reading.
     */
    private static String serializeItem(final ContentProviderCollectedItem item) {
        final KeyValueString keyValueString = new KeyValueString();
        keyValueString.addString(KEY_CLIENT_CONTENT_PROVIDER_URI, item.getClientContentProviderUri());
        keyValueString.addInt(KEY_COLLECTOR_ID, item.getId());
        keyValueString.addString(KEY_SCHEDULE_ID, item.getSchedule().getId());
        keyValueString.addBoolean(KEY_SEND_ONLY_IF_DIFFERENT, item.isSendOnlyIfDifferent());
        return keyValueString.serialize();
    }

    /**
     * Missing fields fall back to defaults: collector id 0 and send-only-if-different false. The
     * schedule is fetched by the stored schedule id together with 0 and the collector id.
     */
    private static ContentProviderCollectedItem deserializeItem(final String value, final ScheduleStorage scheduleStorage) {
        KeyValueString keyValueString = new KeyValueString(value);
        String clientContentProviderUri = keyValueString.getString(KEY_CLIENT_CONTENT_PROVIDER_URI);
        int collectorId = keyValueString.getInt(KEY_COLLECTOR_ID, 0);
        Schedule schedule = scheduleStorage.get(keyValueString.getString(KEY_SCHEDULE_ID), 0,
                collectorId, SECTION_CONTENT_PROVIDER_SCHEDULE);
        boolean sendOnlyIfDifferent = keyValueString.getBoolean(KEY_SEND_ONLY_IF_DIFFERENT, false);
        // If no schedule is found, or it is another Schedule type, instanceof is false and null is
        // returned, so getAll skips the entry.
        return (schedule instanceof IntervalSchedule) ?
                new ContentProviderCollectedItem(clientContentProviderUri,
                        collectorId, (IntervalSchedule) schedule, sendOnlyIfDifferent) : null;
    }
}
