/*
 * Loads the interval schedule stored as a serialized value under the subclass's key. When nothing
 * is stored there, it falls back to a schedule built from the schedule id. The base class receives
 * the same key and id and handles the rest.
 */
package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for SOTI Services schedule storage
 */
public class ServicesScheduleStorage extends BaseScheduleStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServicesScheduleStorage.class);
    private final StorageKey scheduleKey;

    protected ServicesScheduleStorage(final StorageKey scheduleKey, final String scheduleId, final SettingsStorage storage) {
        super(scheduleKey, scheduleId, storage);
        // Also kept here because getSchedule reads this key directly from the settings storage.
        this.scheduleKey = scheduleKey;
    }

    @Override
    public Schedule getSchedule() {
        // orNull turns an absent value into null, so the fallback below applies.
        Schedule schedule = getSettingsStorage().getValue(scheduleKey).getStorageValueSerializable(IntervalSchedule.class).orNull();
        if (schedule == null) {
            schedule = createDefaultSchedule();
        }
        LOGGER.debug("schedule: {}", schedule);
        return schedule;
    }

    @Override
    protected Schedule createDefaultSchedule() {
        // Built with the same schedule id, so callers always get a schedule object even when none
        // is stored.
        return new NullSchedule(getScheduleId());
    }
}
