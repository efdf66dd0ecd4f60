/*
 * Stores interval schedules as strings in SettingsStorage and rebuilds them on read. Each entry
 * sits in a section named by a rule string, under a key made of "S" plus the item id. On read, the
 * rebuilt Schedule gets an in-memory id built from the numeric collector and rule ids. put takes
 * the section string as ruleId, while get and delete take it as key, so callers must pass the same
 * string to all three.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The wrapper around SettingsStorage facility for serializing Intervals of the data recollection. Serializes and stores/obtains data from
 * storage.
 * This class is responsible for serializing keys and values.
 */

public class ScheduleStorage {

    /**
     * Prefix for in-memory schedule ids. For example, collector -3 with rule 7 gives
     * "net.quaritor.mobicontrol.settings.SettingsStorage.-3.7".
     */
    private static final String SCHEDULE_ID_PREFIX = SettingsStorage.class.getCanonicalName() + '.';
    private final SettingsStorage settingsStorage;

    @Inject
    public ScheduleStorage(SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    /**
     * Writes the schedule's serialized form under the item/rule key, replacing any value already
     * stored there.
     */
    public void put(String itemId, String ruleId, IntervalSchedule schedule) {
        String scheduleStringValue = schedule.toSerializableString();
        settingsStorage.setValue(toStoredScheduleId(itemId, ruleId), StorageValue.fromString(scheduleStringValue));
    }

    /**
     * The lookup uses itemId and key, while the int ruleId only feeds the rebuilt schedule's id.
     * It returns null when nothing is stored under that key.
     */
    public Schedule get(String itemId, int collectorId, int ruleId, String key) {
        String value = settingsStorage.getValue(toStoredScheduleId(itemId, key)).getString().orNull();
        return (value == null)
                ? null
                : parseSchedule(collectorId, value, ruleId);
    }

    public void delete(String itemId, String key) {
        settingsStorage.deleteKey(toStoredScheduleId(itemId, key));
    }

    private static Schedule parseSchedule(int collectorId, String value, int ruleId) {
        // Only null is filtered out in get, so a stored empty string reaches this check.
        Assert.hasLength(value, "value parameter can't be null or empty.");

        String intervalID = toScheduleId(collectorId, ruleId);
        return IntervalSchedule.fromSerializableString(intervalID, value);
    }

    /**
     * Section is the rule string and key is "S" plus the item id. For example, item "5" with rule
     * "2" gives section "2" and key "S5".
     */
    static StorageKey toStoredScheduleId(String itemId, String ruleId) {
        return StorageKey.forSectionAndKey(ruleId, "S" + itemId);
    }

    /**
     * Joins the prefix, collector id and rule id with dots, so each collector/rule pair gets its
     * own id.
     */
    static String toScheduleId(int collectorId, int ruleId) {
        return SCHEDULE_ID_PREFIX + collectorId + '.' + ruleId;
    }
}
