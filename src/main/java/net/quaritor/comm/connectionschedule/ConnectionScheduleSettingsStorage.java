/*
 * Reads and writes the connection mode and the schedule settings. The mode is an integer under
 * Comm/ConnMode: 0 is persistent, 1 is schedule and 2 is manual. A missing value counts as
 * persistent, and any other value matches none of the three mode checks. Schedule items are stored
 * under indexed Schd keys starting at index 1. They are read in order until the first index with
 * no value, and each item is parsed into a windowed item. A separate raw read returns the string
 * of every key in the Schedules section, with no parsing.
 */
package net.quaritor.comm.connectionschedule;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.schedule.IntervalException;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItem;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItemParser;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class ConnectionScheduleSettingsStorage {

    public static final int CM_PERSISTENT = 0;

    public static final int CM_SCHEDULE = 1;

    public static final int CM_MANUAL = 2;

    public static final StorageKey FULL_SCHEDULE_KEY = StorageKey.forSectionAndKey("Schedules", "Schd");

    public static final StorageKey FULL_COMM_CONN_MODE = StorageKey.forSectionAndKey("Comm", "ConnMode");

    private final SettingsStorage settingsStorage;

    private static final String SCHEDULE_SECTION = "Schedules";

    @Inject
    public ConnectionScheduleSettingsStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Read connection schedule settings from storage.
     *
     * @return A list of time intervals saved in storage
     * @throws IntervalException if a stored schedule item cannot be parsed
     */
    public List<WindowedScheduleItem> readConnectionScheduleItems() throws IntervalException {

        // Stays empty when nothing is stored at index 1.
        List<WindowedScheduleItem> windowedScheduleItems = new ArrayList<WindowedScheduleItem>();

        WindowedScheduleItem windowedScheduleItem;
        // Reading starts at index 1. For example, with values stored at indexes 1, 2 and 4, only
        // items 1 and 2 are returned, because index 3 ends the loop.
        int index = 1;

        do {
            // A value that cannot be parsed throws IntervalException, and the whole read fails,
            // even if earlier items were parsed.
            windowedScheduleItem = parseScheduleItemForIndex(index);
            if (windowedScheduleItem != null) {
                windowedScheduleItems.add(windowedScheduleItem);
            }
            index++;
        } while (windowedScheduleItem != null);

        return windowedScheduleItems;
    }

    /**
     * Retrieve the raw schedule data persisted in the settings storage (excluding COMM/ConnMode).
     *
     * @return the list of raw schedule items
     */
    public List<String> readRawConnectionScheduleItems() {
        // The entries follow the key set's iteration order and include every key in the section,
        // indexed or not.
        Set<String> keys = settingsStorage.getSection(SCHEDULE_SECTION).keySet();
        List<String> rawScheduleData = new ArrayList<String>(keys.size());

        for (String k : keys) {
            // A key whose value is not a string adds null to the list.
            rawScheduleData.add(settingsStorage.getValue(
                    StorageKey.forSectionAndKey(SCHEDULE_SECTION, k))
                    .getString()
                    .orNull());
        }

        return rawScheduleData;
    }

    public boolean isManualModeEnabled() {
        return getConnectionMode() == CM_MANUAL;
    }

    public int getConnectionMode() {
        // A missing mode is read as persistent; a value such as 3 returns false from all three
        // mode checks.
        return settingsStorage.getValue(FULL_COMM_CONN_MODE).getInteger().or(CM_PERSISTENT);
    }

    /**
     * Package-private; ConnectionScheduleManager uses it to fall back when a schedule cannot be
     * used.
     */
    void setConnectionToPersistentMode() {
        settingsStorage.setValue(FULL_COMM_CONN_MODE, StorageValue.fromInt(CM_PERSISTENT));
    }

    private WindowedScheduleItem parseScheduleItemForIndex(int scheduleIndex) throws IntervalException {
        // Builds the indexed variant of the Schd key for the given position.
        StorageKey key = FULL_SCHEDULE_KEY.at(scheduleIndex);
        Optional<String> scheduleValue = settingsStorage.getValue(key).getString();
        if (scheduleValue.isPresent()) {
            return WindowedScheduleItemParser.parse(scheduleValue.get());
        } else {
            return null;
        }
    }

    boolean isPersistentModeEnabled() {
        return getConnectionMode() == CM_PERSISTENT;
    }

    public boolean isScheduleModeEnabled() {
        return getConnectionMode() == CM_SCHEDULE;
    }
}
