/*
 * Expands weekly windowed schedule items into concrete intervals for two consecutive weeks and
 * merges them into one sorted list. build sends each item to buildAbsoluteIntervalsForItem. That
 * method anchors at the day start that WeekDay.MONDAY computes for fromDateTime in the wrapper's
 * zone, then calls buildWeekAbsoluteIntervals for that week and the next. Each weekday in the
 * item's period becomes one AbsoluteInterval, read as UTC or local time according to the
 * constructor flag. mergeIntervals then sorts the pooled intervals and folds them through
 * AbsoluteInterval.combine.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.util.TimeZoneWrapper;

import org.joda.time.DateTime;

public class WindowedScheduleIntervalBuilder {

    /**
     * Lists with fewer than two intervals are returned as they are, neither sorted nor combined.
     */
    private static final int MERGING_MINIMUM_INTERVAL = 2;

    private final List<WindowedScheduleItem> windowedScheduleItems;
    /**
     * Decides, for every day interval, whether fromRelativeUtcTime or fromRelativeLocalTime builds
     * it.
     */
    private final boolean areIntervalsUTC;
    private final TimeZoneWrapper timeZoneWrapper;


    public WindowedScheduleIntervalBuilder(List<WindowedScheduleItem> windowedScheduleItems,
                                           boolean areIntervalsUTC,
                                           TimeZoneWrapper timeZoneWrapper) {
        this.windowedScheduleItems = windowedScheduleItems;
        this.areIntervalsUTC = areIntervalsUTC;
        this.timeZoneWrapper = timeZoneWrapper;

    }

    // Builds the absolute intervals of all items for the current and the next week
    // and merges them into a sorted list.
    public List<AbsoluteInterval> build(final DateTime fromDateTime)
            throws IntervalException {

        // Intervals from all items go into one list, so overlaps between different items are
        // merged too.
        final List<AbsoluteInterval> absoluteIntervals = new ArrayList<>();
        for (WindowedScheduleItem windowedScheduleItem : windowedScheduleItems) {
            absoluteIntervals.addAll(buildAbsoluteIntervalsForItem(windowedScheduleItem, fromDateTime));
        }

        return mergeIntervals(absoluteIntervals);
    }

    private List<AbsoluteInterval> buildAbsoluteIntervalsForItem(WindowedScheduleItem windowedScheduleItem, DateTime fromDateTime)
            throws IntervalException {
        // The zone is switched before the Monday day start is computed, so the week boundary
        // follows the wrapper's zone rather than fromDateTime's own zone.
        final DateTime midnightTonight = WeekDay.MONDAY.getDayStart(fromDateTime.withZone(timeZoneWrapper.getZone()));

        List<AbsoluteInterval> absoluteIntervals = new ArrayList<>();

        absoluteIntervals.addAll(buildWeekAbsoluteIntervals(windowedScheduleItem, midnightTonight));
        // The second week keeps upcoming windows in the list when fromDateTime falls after the
        // item's last day in the current week.
        absoluteIntervals.addAll(buildWeekAbsoluteIntervals(windowedScheduleItem, midnightTonight.plusWeeks(1)));

        return absoluteIntervals;
    }

    // Creates one absolute interval for each day of the item's period within the given week.
    private List<AbsoluteInterval> buildWeekAbsoluteIntervals(WindowedScheduleItem windowedScheduleItem,
                                                              DateTime midnightInUTC)
            throws IntervalException {
        RelativeInterval relativeInterval = windowedScheduleItem.getInterval();
        Period period = windowedScheduleItem.getPeriod();

        List<AbsoluteInterval> absoluteIntervals = new ArrayList<>();

        for (WeekDay weekDay : period.getDays()) {
            final DateTime dayStart = weekDay.getDayStart(midnightInUTC);

            absoluteIntervals.add(areIntervalsUTC
                    ? AbsoluteInterval.fromRelativeUtcTime(relativeInterval, dayStart, timeZoneWrapper)
                    : AbsoluteInterval.fromRelativeLocalTime(relativeInterval, dayStart, timeZoneWrapper));
        }

        return absoluteIntervals;
    }


    // Sorts the intervals and combines each one with the last merged interval.
    private static List<AbsoluteInterval> mergeIntervals(List<AbsoluteInterval> intervals)
            throws IntervalException {
        // no need to deal with zero or one intervals size
        if (intervals.size() < MERGING_MINIMUM_INTERVAL) {
            return intervals;
        }

        // Sorting is required because each interval is combined only with the most recently merged
        // one, not with the whole list.
        Collections.sort(intervals);

        LinkedList<AbsoluteInterval> mergedIntervals = new LinkedList<>();

        for (AbsoluteInterval interval : intervals) {
            if (mergedIntervals.isEmpty()) {
                Collection<AbsoluteInterval> combined = interval.combine(null);
                mergedIntervals.addAll(combined);
            } else {
                // The last merged interval is taken off and replaced by whatever combine returns
                // for it and the current interval.
                Collection<AbsoluteInterval> combined = interval.combine(mergedIntervals.removeLast());
                mergedIntervals.addAll(combined);
            }
        }
        // Sorted again so the output order does not depend on the order in which combine returns
        // its intervals.
        Collections.sort(mergedIntervals);

        return mergedIntervals;
    }

    /**
     * When this is true, build returns an empty list.
     */
    public boolean hasNoWindowedScheduleItems() {
        return this.windowedScheduleItems.isEmpty();
    }
}
