/*
 * Persists antivirus scan state in the "Shield" settings section. This covers the last scan date,
 * start time, duration, infected-item count and antivirus version. It also binds the inherited
 * schedule storage to the ScanSched key with a NullSchedule default. Every setter writes straight
 * through to SettingsStorage and every getter reads back, so values survive between instances and
 * nothing is cached here.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.util.Assert;

public class ScanStorage extends BaseScheduleStorage {

    private static final String SHIELD = "Shield";
    static final StorageKey LAST_SCAN = StorageKey.forSectionAndKey(SHIELD, "LastScan");
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey(SHIELD, "ScanSched");
    static final StorageKey LAST_SCAN_START_TIME = StorageKey.forSectionAndKey(SHIELD, "LastScanStartTime");
    static final StorageKey LAST_SCAN_DURATION = StorageKey.forSectionAndKey(SHIELD, "LastScanDuration");
    static final StorageKey LAST_SCAN_INFECTED_ITEMS_COUNT = StorageKey.forSectionAndKey(SHIELD, "LastScanInfectedItemsCount");
    static final StorageKey ANTIVIRUS_VERSION = StorageKey.forSectionAndKey(SHIELD, "AntivirusVersion");
    /**
     * Built from the canonical class name plus ".schedule", so it stays unique per storage class
     * but changes if the class is renamed.
     */
    static final String SCHEDULE_ID = ScanStorage.class.getCanonicalName() + ".schedule";


    @Inject
    public ScanStorage(final SettingsStorage settingsStorage) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage);
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return new NullSchedule(SCHEDULE_ID);
    }

    public Date getLastScanDate() {
        // A missing value becomes 0, so callers get the epoch Date rather than null when no scan
        // has been recorded.
        final long lastScanTimestamp = getSettingsStorage().getValue(LAST_SCAN).getLong().or(0L);
        return new Date(lastScanTimestamp);
    }

    public void updateLastScanDate(Date lastScan) {
        // Null is refused here, unlike the long setters, which accept any value including
        // negatives.
        Assert.notNull(lastScan, "lastScanDate parameter can't be null.");
        getSettingsStorage().setValue(LAST_SCAN, StorageValue.fromDate(lastScan));
    }

    public void setLastScanStartTime(final long time) {
        getSettingsStorage().setValue(LAST_SCAN_START_TIME, StorageValue.fromLong(time));
    }

    public long getLastScanStartTime() {
        // Falls back to 0 when unset. The start time, duration and count use the same default, so
        // 0 means either "never stored" or a stored zero.
        return getSettingsStorage().getValue(LAST_SCAN_START_TIME).getLong().or(0L);
    }

    public void setLastScanDuration(final long time) {
        getSettingsStorage().setValue(LAST_SCAN_DURATION, StorageValue.fromLong(time));
    }

    public long getLastScanDuration() {
        return getSettingsStorage().getValue(LAST_SCAN_DURATION).getLong().or(0L);
    }

    /**
     * The count is stored as a long, with no upper bound checked.
     */
    public void setLastScanInfectedItemsCount(final long count) {
        getSettingsStorage().setValue(LAST_SCAN_INFECTED_ITEMS_COUNT, StorageValue.fromLong(count));
    }

    public long getLastScanInfectedItemsCount() {
        return getSettingsStorage().getValue(LAST_SCAN_INFECTED_ITEMS_COUNT).getLong().or(0L);
    }

    public void saveAntivirusVersion(final String version) {
        getSettingsStorage().setValue(ANTIVIRUS_VERSION, StorageValue.fromString(version));
    }

    /**
     * Unlike the numeric getters, this has no default: an unsaved version comes back as an absent
     * Optional.
     */
    public Optional<String> getAntivirusVersion() {
        return getSettingsStorage().getValue(ANTIVIRUS_VERSION).getString();
    }
}
