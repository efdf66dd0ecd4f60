/*
 * Reads scheduled-script entries from a settings section and turns each one into a
 * ScheduledScript. getScheduledScripts reads the stored count and fetches entries 0 to count-1 by
 * indexed key. get looks up the raw string, and parseScheduledScript splits it into fields. It
 * then attaches a schedule built by getSchedule, or none for run-on-reboot entries. A missing or
 * unparseable entry is logged, reported as an async error message on the bus and dropped, while
 * the other entries still load.
 */
package net.quaritor.mobicontrol.script.schedule;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to storage for scheduled scripts. Each entry is a '|' separated value holding the script,
 * the schedule ("interval,start" in seconds) and optional report, UTC and on-reboot flags.
 */
public class TaskSchedulerStorage extends BasePayloadStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskSchedulerStorage.class);

    /**
     * Prefix for schedule IDs; the entry index is appended, so entry 2 gets SCHEDULED_SCRIPT_2.
     */
    public static final String SCHEDULE_ID_BASE = "SCHEDULED_SCRIPT_";

    private static final String SECTION = "SchedSec";
    private static final String SEPARATOR_REGEX = "\\|";
    /**
     * Field 0 is not read here, but the script path at 1 and the schedule at 2 must both exist, so
     * at least three parts are needed.
     */
    private static final int REQUIRED_PARTS = 3;
    private static final long DEFAULT_SCHEDULE_END_DATE = 946080000000000L;
    private static final int SCRIPT_PART_IDX = 1;
    private static final int SCHEDULE_PART_IDX = 2;
    private static final int REPORT_FLAG_IDX = 3;
    private static final int UTC_FLAG_IDX = 4;
    private static final int ON_REBOOT_FLAG_IDX = 5;

    static final StorageKey SECTION_SCHEDULED_SCRIPT = StorageKey.forSection(SECTION);
    static final StorageKey KEY_SCHEDULE_COUNT = SECTION_SCHEDULED_SCRIPT.withKey("SchedActionCount");
    static final StorageKey KEY_SCHEDULED_SCRIPT = SECTION_SCHEDULED_SCRIPT.withKey("SchedAction");
    private final StringRetriever stringRetriever;
    private final DsMessageMaker dsMessageMaker;
    private final TimeZoneWrapper timeZoneWrapper;
    private final MessageBus messageBus;

    @Inject
    public TaskSchedulerStorage(final SettingsStorage settingsStorage, final StringRetriever stringRetriever, final DsMessageMaker dsMessageMaker, final TimeZoneWrapper timeZoneWrapper, final MessageBus messageBus) {
        super(SECTION, settingsStorage);
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.timeZoneWrapper = timeZoneWrapper;
        this.messageBus = messageBus;
    }

    /**
     * Get a list of {@link ScheduledScript} from storage.
     *
     * @return List of scheduled scripts.
     */
    public List<ScheduledScript> getScheduledScripts() {
        // A missing count falls back to 0 through or(0), and a zero or negative count returns an
        // empty immutable list without reading any entry keys.
        int count = this.storage.getValue(KEY_SCHEDULE_COUNT).getInteger()
                .or(0);
        if (count <= 0) {
            return ImmutableList.of();
        }

        final List<Optional<ScheduledScript>> rv = new ArrayList<>();

        for (int index = 0; index < count; index++) {
            final Optional<ScheduledScript> script = get(index);
            rv.add(script);
        }

        // presentInstances drops absent results, so the returned list can be shorter than count
        // and keeps the stored order of the entries that parsed.
        return ImmutableList.copyOf(Optional.presentInstances(rv));
    }

    private Optional<ScheduledScript> get(final int index) {
        final StorageKey storageKey = KEY_SCHEDULED_SCRIPT.at(index);
        final String value = storage.getValue(storageKey).getString()
                .orNull();

        // A gap in the indexed keys yields absent rather than ending the loop, so later indexes
        // are still read.
        if (value == null) {
            LOGGER.error("No {} found", storageKey);
            messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_NOT_FOUND, storageKey),
                    McEvent.CUSTOM_MESSAGE,
                    LogLevel.ERROR));

            return Optional.absent();
        }

        return parseScheduledScript(index, storageKey, value);
    }

    private Optional<ScheduledScript> parseScheduledScript(final int index, final StorageKey storageKey, final String value) {
        try {
            LOGGER.debug("{} - {}", index, value);
            // split takes a regex, so the pipe is escaped; split also discards trailing empty
            // fields, so "x|run.sh|60,0||" gives three parts and every flag defaults to off.
            final String[] parts = value.split(SEPARATOR_REGEX);

            if (parts.length < REQUIRED_PARTS) {
                LOGGER.error("invalid format {} - {}", index, value);
                messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_INVALID_FORMAT, storageKey),
                        McEvent.CUSTOM_MESSAGE,
                        LogLevel.ERROR));
                return Optional.absent();
            }

            final String scheduleInfo = parts[SCHEDULE_PART_IDX];
            final String scriptPath = parts[SCRIPT_PART_IDX];
            // A flag counts as set only when its field exists and equals exactly "1"; for
            // "x|run.sh|60,0|1|0|1", both shouldReport and isImmediateExecution are true.
            final boolean isImmediateExecution = parts.length > ON_REBOOT_FLAG_IDX && "1".equals(parts[ON_REBOOT_FLAG_IDX]);
            final boolean shouldReport = (parts.length > REPORT_FLAG_IDX) ? "1".equals(parts[REPORT_FLAG_IDX]) : false;
            // The time-zone offset is applied only when the fifth field exists and holds anything
            // other than "1"; when it is "1" or absent, offset stays 0 and the stored start is
            // used unchanged.
            boolean isUtcTime = (parts.length > UTC_FLAG_IDX) ? !"1".equals(parts[UTC_FLAG_IDX]) : false;
            // The offset is taken for the current moment, not for the schedule's start date.
            final long offset = (isUtcTime) ? timeZoneWrapper.getOffset(System.currentTimeMillis()) : 0L;

            // Run-on-reboot entries get a null schedule and skip getSchedule, so their schedule
            // field is never parsed and cannot fail.
            return Optional.of(ScheduledScript.create((isImmediateExecution) ? null : getSchedule(index, scheduleInfo, offset),
                    scriptPath,
                    shouldReport,
                    isImmediateExecution));

        } catch (final Exception ex) {
            // This also catches errors thrown from getSchedule, such as a non-numeric value, or a
            // schedule field without a comma, which throws ArrayIndexOutOfBoundsException on
            // scheduleParts[1].
            LOGGER.error("exception in getScheduledScripts {}", storageKey, ex);
            messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_INVALID_FORMAT, storageKey),
                    McEvent.CUSTOM_MESSAGE,
                    LogLevel.ERROR));
            return Optional.absent();
        }
    }

    private static Schedule getSchedule(final int index, final String scheduleInfo, final long offset) {
        final String[] scheduleParts = scheduleInfo.split(",");

        // The schedule field is "interval,start" in seconds; for "3600,1700" with offset 0,
        // startDate is 1,700,000 ms and the interval is 3600 seconds before conversion.
        final long startDate = Long.parseLong(scheduleParts[1]) * 1000 - offset;
        final long intervalInSeconds = Long.parseLong(scheduleParts[0]);
        final long intervalInMilliseconds = DateTimeUtils.convertSecondsToMilliseconds(intervalInSeconds);

        // A zero interval means run once at startDate instead of repeating.
        if (intervalInMilliseconds == 0L) {
            return createExecuteOnceSchedule(index, startDate);
        }

        // Every repeating schedule gets the same fixed end value, and its ID is built from the
        // entry index.
        return new IntervalSchedule(SCHEDULE_ID_BASE + index, startDate, DEFAULT_SCHEDULE_END_DATE, intervalInMilliseconds, true);
    }

    private static Schedule createExecuteOnceSchedule(final int index, final long startDate) {
        // The end is one millisecond after the start, shorter than the 1000 ms interval, so the
        // span holds only the start point.
        return new IntervalSchedule(SCHEDULE_ID_BASE + index, startDate, startDate + 1, 1000, true);
    }
}
