/*
 * Reads scheduled-script entries from the SchedSec settings section, which holds a count key plus
 * indexed entry strings, and turns each entry into a ScheduledScript. An entry is a pipe-separated
 * string: field 1 is the script file name, field 2 the schedule spec
 * "frequencySeconds,startSeconds", and optional fields 3, 4 and 5 are the report, UTC and
 * on-reboot flags. Each flag is set only by the exact value 1. A missing or malformed entry is
 * logged, sent as an error custom message on the message bus and skipped, so the other entries are
 * still returned.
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
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledScriptStorage {
    /**
     * End time given to every repeating schedule; execute-once schedules compute their own end
     * time instead.
     */
    private static final long DEFAULT_SCHEDULE_END_DATE = 946080000000000L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledScriptStorage.class);

    // A schedule field that indicates whether the original schedule time is in UTC or not.
    private static final int UTC_FLAG_IDX = 4;
    // A schedule field that indicates whether the script runs on reboot instead of on its schedule.
    private static final int ON_REBOOT_FLAG_IDX = 5;
    // A schedule field that indicates whether the original schedule should be reported as a custom event or not.
    private static final int REPORT_FLAG_IDX = 3;
    /**
     * Field 0 is never read, but a REQUIRED_PARTS value of 3 still demands it, so that fields 1
     * and 2 exist.
     */
    private static final int SCHEDULE_PART_IDX = 2;
    private static final int SCRIPT_PART_IDX = 1;
    private static final int REQUIRED_PARTS = 3;
    private static final String SEPARATOR_REGEX = "\\|";

    /**
     * Common prefix for every created schedule.
     */
    public static final String SCHEDULE_ID_BASE = "SCHEDULED_SCRIPT_";

    /**
     * Entry i is read from KEY_SCHEDULED_SCRIPT.at(i), and the count key says how many indices to
     * read.
     */
    static final StorageKey SECTION_SCHEDULED_SCRIPT = StorageKey.forSection("SchedSec");
    static final StorageKey KEY_SCHEDULE_COUNT = SECTION_SCHEDULED_SCRIPT.withKey("SchedActionCount");
    static final StorageKey KEY_SCHEDULED_SCRIPT = SECTION_SCHEDULED_SCRIPT.withKey("SchedAction");

    private final SettingsStorage settingsStorage;
    private final StringRetriever stringRetriever;
    private final DsMessageMaker dsMessageMaker;
    private final TimeZoneWrapper timeZoneWrapper;
    private final MessageBus messageBus;

    @Inject
    public ScheduledScriptStorage(final SettingsStorage settingsStorage,
                                  final StringRetriever stringRetriever,
                                  final DsMessageMaker dsMessageMaker,
                                  final TimeZoneWrapper timeZoneWrapper,
                                  final MessageBus messageBus) {
        this.settingsStorage = settingsStorage;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.timeZoneWrapper = timeZoneWrapper;
        this.messageBus = messageBus;
    }

    public List<ScheduledScript> getScheduledScripts() {
        Optional<Integer> scheduleCount = settingsStorage.getValue(KEY_SCHEDULE_COUNT).getInteger();
        // An absent count becomes 0, and a count of 0 or less yields an empty immutable list.
        int count = scheduleCount.or(0);
        List<ScheduledScript> schedules;
        if (count <= 0) {
            schedules = ImmutableList.of();
        } else {
            List<Optional<ScheduledScript>> optionalSchedules = new ArrayList<>();
            // Indices run from 0 to count-1 and absent results are dropped: with count 3 and entry
            // 1 missing, the list holds two scripts, so list positions no longer match storage
            // indices, while schedule ids still use the index.
            for (int i = 0; i < count; ++i) {
                optionalSchedules.add(get(i));
            }
            schedules = ImmutableList.copyOf(Optional.presentInstances(optionalSchedules));
        }
        return schedules;
    }

    public void removeSchedules() {
        // Deletes the whole section, the count key and every entry together.
        settingsStorage.deleteSection(SECTION_SCHEDULED_SCRIPT.getSection());
    }

    private Optional<ScheduledScript> get(int idx) {
        final StorageKey key = KEY_SCHEDULED_SCRIPT.at(idx);
        final String scheduledScript = settingsStorage.getValue(key).getString().orNull();

        // A missing entry string is reported with SCHEDULED_SCRIPT_NOT_FOUND and skipped, rather
        // than failing the whole read.
        if (scheduledScript == null) {
            LOGGER.error("No {} found", key);
            messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_NOT_FOUND, key), McEvent.CUSTOM_MESSAGE, LogLevel.ERROR));
            return Optional.absent();
        }

        return parseScheduledScript(idx, key, scheduledScript);
    }

    private Optional<ScheduledScript> parseScheduledScript(final int idx, final StorageKey key, final String scheduledScriptString) {
        try {
            LOGGER.debug("{} - {}", idx, scheduledScriptString);

            // The pipe must be escaped because split takes a regex. Trailing empty fields are
            // discarded by split, which changes the length checks.
            final String[] scheduledScriptParts = scheduledScriptString.split(SEPARATOR_REGEX);
            // For example, "a|b|" splits into two fields and is rejected here, while
            // "x|run.txt|60,100" passes with three.
            if (scheduledScriptParts.length < REQUIRED_PARTS) {
                LOGGER.error("invalid format {} - {}", idx, scheduledScriptString);
                messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_INVALID_FORMAT, key), McEvent.CUSTOM_MESSAGE, LogLevel.ERROR));
                return Optional.absent();
            }

            final String scheduleSpec = scheduledScriptParts[SCHEDULE_PART_IDX];
            final String scriptFileName = scheduledScriptParts[SCRIPT_PART_IDX];

            // Each optional flag is false when its field is absent; for example,
            // "x|run.txt|60,100|1" has four fields, so report is true while the UTC and on-reboot
            // flags are both false.
            final boolean scheduleOnReboot = scheduledScriptParts.length > ON_REBOOT_FLAG_IDX && "1".equals(scheduledScriptParts[ON_REBOOT_FLAG_IDX]);
            final boolean reportFlag = scheduledScriptParts.length > REPORT_FLAG_IDX ? "1".equals(scheduledScriptParts[REPORT_FLAG_IDX]) : false;
            // This is true only when field 4 is present and is not 1; only then is the local
            // offset for the current instant subtracted from the start time, so a value of 1 or an
            // absent field leaves the start as given.
            final boolean isFlagUtc = scheduledScriptParts.length > UTC_FLAG_IDX ? !"1".equals(scheduledScriptParts[UTC_FLAG_IDX]) : false;
            final long utcOffsetMs = isFlagUtc ? timeZoneWrapper.getOffset(System.currentTimeMillis()) : 0L;

            // Reboot-flagged entries get a null schedule and their spec is never parsed, so a
            // malformed spec on such an entry is not rejected.
            final Schedule schedule = !scheduleOnReboot ? getSchedule(idx, scheduleSpec, utcOffsetMs) : null;
            return Optional.of(ScheduledScript.create(schedule, scriptFileName, reportFlag, scheduleOnReboot));
        } catch (Exception e) {
            LOGGER.error("exception in getScheduledScripts {}", key, e);
            messageBus.sendMessageAsync(dsMessageMaker.make(stringRetriever.getSystemString(SystemString.SCHEDULED_SCRIPT_INVALID_FORMAT, key), McEvent.CUSTOM_MESSAGE, LogLevel.ERROR));
        }

        return Optional.absent();
    }

    private static Schedule getSchedule(final int idx, final String scheduleSpec, long utcOffsetMs) {
        String parts[] = scheduleSpec.split(",");
        // The start is spec field 1 in seconds, scaled to milliseconds, minus the offset; for
        // example, "60,100" with offset 0 gives 100000.
        final long startTime = Long.parseLong(parts[1]) * 1000 - utcOffsetMs;
        final long frequencyMilliseconds = DateTimeUtils.convertSecondsToMilliseconds(Long.parseLong(parts[0]));

        // A frequency that converts to 0 means the script runs once.
        if (frequencyMilliseconds == 0) {
            return createExecuteOnceSchedule(idx, startTime);
        }
        // Ids are the shared prefix plus the entry index, for example SCHEDULED_SCRIPT_2 for entry
        // 2.
        return new IntervalSchedule(SCHEDULE_ID_BASE + idx, startTime, DEFAULT_SCHEDULE_END_DATE, frequencyMilliseconds, true);
    }

    private static Schedule createExecuteOnceSchedule(int idx, final long startTime) {
        // The end is one millisecond after the start and the interval is 1000 ms, so the window
        // leaves no room for a second run at start plus 1000.
        return new IntervalSchedule(SCHEDULE_ID_BASE + idx, startTime, startTime + 1, 1000L, true);
    }
}
