/*
 * Decides when a package may be installed by combining an optional device install time with
 * recurring install windows parsed from a pipe-delimited string. The constructor converts the
 * install date once and hands the parsed windows to a WindowedScheduleIntervalBuilder, which both
 * getNextTime and isTimeToInstall query for concrete intervals around a given time. getNextTime
 * takes the later of the base time and the install time, then moves it to the next window start
 * when windows exist. isTimeToInstall requires both that the install time has passed and that the
 * current time falls inside a window.
 */
package net.quaritor.mobicontrol.packager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.schedule.AbsoluteInterval;
import net.quaritor.mobicontrol.schedule.IntervalException;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.WindowedScheduleIntervalBuilder;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItem;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItemParser;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageInstallSchedule implements Schedule {
    private static final String SCHEDULE_ID_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageInstallSchedule.class);
    /**
     * Returned by getNextTime when no interval contains or follows the base time; as the smallest
     * long it is never greater than afterTime, so hasNext then gives false.
     */
    private static final long ERROR_SCHEDULE_TIME = Long.MIN_VALUE;

    private final String packageDescriptorId;
    private final String installWindowsString;
    private final TimeZoneWrapper timeZoneWrapper;
    private final boolean hasNoDeviceInstallDateSet;
    private final long deviceInstallTime;
    private final WindowedScheduleIntervalBuilder windowBuilder;

    /**
     * The install date is given in Windows time and converted with
     * {@link DateTimeUtils#convertWindowsTimeToUnixTime(long)}.
     *
     * @param packageDescriptorId package descriptor id
     * @param deviceInstallDate install date, 0 when not set
     * @param isDeviceTime 0 when the install date is UTC and has to be converted to local time
     */
    PackageInstallSchedule(final String packageDescriptorId, final long deviceInstallDate, final int isDeviceTime,
                           final String windows, final boolean executeOnce, final TimeZoneWrapper timeZoneWrapper) {
        this.packageDescriptorId = packageDescriptorId;
        installWindowsString = windows;
        this.timeZoneWrapper = timeZoneWrapper;
        // Checked on the raw Windows value before conversion; isPastDeviceInstallTime uses this
        // flag so an unset date never holds installation back.
        hasNoDeviceInstallDateSet = 0 == deviceInstallDate;

        deviceInstallTime = getDeviceInstallTime(deviceInstallDate, isDeviceTime, timeZoneWrapper);
        // Entries that fail to parse are logged and skipped, so a string whose entries all fail
        // yields an empty item list for the builder.
        windowBuilder = new WindowedScheduleIntervalBuilder(parsePipeDelimitedInstallWindows(windows), executeOnce, timeZoneWrapper);
    }

    @Override
    public boolean hasNext(final long afterTime) {
        // A next time equal to afterTime counts as no next run, as does the error value.
        return getNextTime(afterTime) > afterTime;
    }

    @Override
    public String getId() {
        return (SCHEDULE_ID_PREFIX + packageDescriptorId);
    }

    @Override
    public long getNextTime(final long baseTime) {
        // Example: install time 1000 and base 400 give 1000, while base 1500 gives 1500, so an
        // install date in the past never pulls the result earlier than the base.
        long baseWindowTriggerTime = deviceInstallTime > baseTime ? deviceInstallTime : baseTime;

        if (windowBuilder.hasNoWindowedScheduleItems()) {
            return baseWindowTriggerTime;
        }

        return getNextTimeUsingWindows(baseWindowTriggerTime);
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    public boolean isTimeToInstall(final long currentTime) {
        return isPastDeviceInstallTime(currentTime) && isCurrentlyInInstallWindow(currentTime);
    }

    /**
     * The intervals are scanned in the builder's list order, and the first match wins: an interval
     * containing the trigger time returns the time itself, and one starting after it returns its
     * start.
     */
    private long getNextTimeUsingWindows(final long baseWindowTriggerTime) {
        try {
            List<AbsoluteInterval> absoluteIntervals = windowBuilder.build(new DateTime(baseWindowTriggerTime));

            for (final AbsoluteInterval absoluteInterval : absoluteIntervals) {
                if (absoluteInterval.isTimeInside(baseWindowTriggerTime)) {
                    return baseWindowTriggerTime;
                }
                if (absoluteInterval.isStartAfterTime(baseWindowTriggerTime)) {
                    return absoluteInterval.getStartTime();
                }
            }
        } catch (IntervalException e) {
            LOGGER.error("Error making intervals", e);
        }

        LOGGER.error("Could not determine scheduled package install time for baseWindowTriggerTime {} and windows {}.", baseWindowTriggerTime, installWindowsString);
        // Also reached after an IntervalException from the builder has been logged.
        return ERROR_SCHEDULE_TIME;
    }

    private boolean isPastDeviceInstallTime(final long currentTime) {
        // With no install date set this is always true; otherwise the bound is inclusive, so a
        // currentTime equal to deviceInstallTime passes.
        return hasNoDeviceInstallDateSet || (currentTime >= deviceInstallTime);
    }

    private boolean isCurrentlyInInstallWindow(final long currentTime) {
        // With no windows, any time is inside a window.
        if (windowBuilder.hasNoWindowedScheduleItems()) {
            return true;
        }

        try {
            final List<AbsoluteInterval> absoluteIntervals = windowBuilder.build(new DateTime(currentTime).withZone(timeZoneWrapper.getZone()));
            for (final AbsoluteInterval absoluteInterval : absoluteIntervals) {
                // The start is inclusive and the end exclusive: a window [100, 200) admits 100 and
                // 199 but not 200.
                if(currentTime >= absoluteInterval.getStartTime() && currentTime < absoluteInterval.getEndTime()) {
                    return true;
                }
            }
        } catch (final IntervalException e) {
            // A build failure falls through to false, so the package waits rather than installing.
            LOGGER.error("Error making intervals for currentTime {} and windows {}. Will not install package immediately.", currentTime, installWindowsString, e);
        }

        return false;
    }

    private static long getDeviceInstallTime(final long deviceInstallDate, final int isDeviceTime, final TimeZoneWrapper timeZoneWrapper) {
        long deviceInstallTime = DateTimeUtils.convertWindowsTimeToUnixTime(deviceInstallDate);
        // An isDeviceTime of 0 marks a UTC value, which is shifted into the wrapper's local zone;
        // any other value is taken as already local.
        if (0 == isDeviceTime) {
            deviceInstallTime = DateTimeUtils.convertUtcTimeToLocal(deviceInstallTime, timeZoneWrapper);
        }
        return deviceInstallTime;
    }

    private static List<WindowedScheduleItem> parsePipeDelimitedInstallWindows(final String windowsString) {
        final List<WindowedScheduleItem> validWindows = new ArrayList<>();
        // split drops trailing empty strings but keeps leading and inner ones, e.g. "|A||B" gives
        // "", "A", "", "B".
        final String[] windows = windowsString.split("\\|");

        // Drop duplicate and empty window entries
        final Set<String> windowsSet = new HashSet<>(Arrays.asList(windows));
        windowsSet.remove("");

        // The HashSet iterates in no fixed order, so the parsed items come out in no fixed order;
        // a failing entry is logged and skipped without stopping the rest.
        for (final String window : windowsSet) {
            try {
                validWindows.add(WindowedScheduleItemParser.parse(window));
            } catch (IntervalException e) {
                LOGGER.error("Could not parse {} to interval.", window, e);
            }
        }

        return validWindows;
    }
}
