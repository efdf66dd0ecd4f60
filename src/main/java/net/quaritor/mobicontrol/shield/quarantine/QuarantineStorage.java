/*
 * Persists quarantine data in the "Shield" settings section. It ties the inherited schedule
 * storage to the QuarClrSched key and a fixed schedule id, and falls back to a NullSchedule when
 * no schedule is configured. It also keeps the time of the last quarantine clear, which
 * QuarantineSnapshotItem reads.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.util.Assert;

public class QuarantineStorage extends BaseScheduleStorage {

    static final StorageKey LAST_QUARANTINE_UPDATE = StorageKey.forSectionAndKey("Shield", "LastQuarClr");
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "QuarClrSched");
    /**
     * Derived from the class name, giving
     * net.quaritor.mobicontrol.shield.quarantine.QuarantineStorage.schedule, so renaming or moving
     * the class changes the id.
     */
    static final String SCHEDULE_ID = QuarantineStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public QuarantineStorage(final SettingsStorage settingsStorage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage);
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return new NullSchedule(SCHEDULE_ID);
    }

    public Date getLastQuarantineClearDate() {
        // A missing or non-numeric value falls back to 0, so the result is then the epoch
        // (1970-01-01T00:00:00Z), and "never cleared" cannot be told apart from a clear at that
        // instant.
        final long quarantineClearTimestamp = getSettingsStorage().getValue(LAST_QUARANTINE_UPDATE).getLong().or(0L);
        return new Date(quarantineClearTimestamp);
    }

    public void updateLastQuarantineClearDate(Date lastQuarantineClear) {
        // Null is rejected before anything is written, so a failed call leaves the stored date
        // unchanged.
        Assert.notNull(lastQuarantineClear, "lastQuarantineClear parameter can't be null.");
        getSettingsStorage().setValue(LAST_QUARANTINE_UPDATE, StorageValue.fromDate(lastQuarantineClear));
    }
}
