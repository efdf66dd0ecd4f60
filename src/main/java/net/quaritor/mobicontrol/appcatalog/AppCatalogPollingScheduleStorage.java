/*
 * Provides the app catalog polling schedule from two settings values: a readable schedule string
 * and a cached parsed interval string. getSchedule returns a schedule only when the readable
 * string is present. It then reuses the cached parsed value if one exists, or else parses the
 * readable string, builds an IntervalSchedule and caches the result. Whenever no schedule can be
 * built, the NO_SCHEDULE sentinel is returned, and hasSchedule tests against that sentinel.
 */
package net.quaritor.mobicontrol.appcatalog;

import java.text.ParseException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleParseUtils;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogPollingScheduleStorage extends BaseScheduleStorage {

    private static final String SECTION_APP_CATALOG_SCHEDULE = "AppCatalogSchedule";
    private final SettingsStorage settingsStorage;
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogPollingScheduleStorage.class);

    /**
     * The ID is built from the class name, for example
     * "net.quaritor.mobicontrol.appcatalog.AppCatalogPollingScheduleStorage.schedule".
     */
    static final String SCHEDULE_ID = AppCatalogPollingScheduleStorage.class.getCanonicalName() + ".schedule";
    /**
     * Sentinel returned when nothing is configured or parsing fails; hasSchedule depends on equals
     * against this same id-based instance.
     */
    static final Schedule NO_SCHEDULE = new NullSchedule(SCHEDULE_ID);

    static final StorageKey READABLE_INTERVAL_SCHEDULE = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SCHEDULE, "HourlySchedule");
    static final StorageKey PARSED_INTERVAL_SCHEDULE = StorageKey.forSectionAndKey(SECTION_APP_CATALOG_SCHEDULE, "ParsedPollingSchedule");

    @Inject
    protected AppCatalogPollingScheduleStorage(SettingsStorage settingsStorage) {
        super(PARSED_INTERVAL_SCHEDULE, SCHEDULE_ID, settingsStorage);
        this.settingsStorage = settingsStorage;
    }

    public boolean hasSchedule() {
        // Calls getSchedule each time, so it reads settings and may parse and write the cached
        // value as a side effect.
        return !NO_SCHEDULE.equals(getSchedule());
    }

    @Override
    protected Schedule createDefaultSchedule() {
        return NO_SCHEDULE;
    }

    @Override
    public Schedule getSchedule() {
        LOGGER.debug("begin");
        Schedule schedule = NO_SCHEDULE;
        final String readableSchedule = settingsStorage.getValue(READABLE_INTERVAL_SCHEDULE).getString().orNull();
        // Without a readable string the result is NO_SCHEDULE, even if a parsed value is still
        // stored.
        if (readableSchedule != null) {
            final Schedule loaded = loadSchedule(readableSchedule);
            if (loaded != null) {
                schedule = loaded;
            }
        }
        LOGGER.debug("end - {}", schedule);
        return schedule;
    }

    @Nullable
    private Schedule loadSchedule(String readableSchedule) {
        final String parsedSchedule = settingsStorage.getValue(PARSED_INTERVAL_SCHEDULE).getString().orNull();
        // Once a parsed value is stored, it is used as is and the readable string is not parsed
        // again.
        return parsedSchedule == null ? parseAndSaveReadableSchedule(readableSchedule) : IntervalSchedule.fromSerializableString(SCHEDULE_ID, parsedSchedule);
    }

    @Nullable
    private Schedule parseAndSaveReadableSchedule(String readableSchedule) {
        try {
            String intervalString = ScheduleParseUtils.readableStringToIntervalString(readableSchedule);
            final Schedule schedule = IntervalSchedule.fromSerializableString(SCHEDULE_ID, intervalString);
            // The parsed string is cached only when a schedule was built, so input that yields
            // null is parsed again on the next call.
            if (schedule != null) {
                LOGGER.debug("parsed schedule string {} to {}", readableSchedule, intervalString);
                settingsStorage.setValue(PARSED_INTERVAL_SCHEDULE, StorageValue.fromString(intervalString));
            }
            return schedule;
        } catch (ParseException | IllegalArgumentException e) {
            LOGGER.warn("Unable to parse schedule string {} ", readableSchedule, e);
            return null;
        }
    }
}
