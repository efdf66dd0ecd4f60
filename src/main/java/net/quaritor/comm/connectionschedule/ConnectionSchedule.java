/*
 * Wraps windowed interval building in the Schedule interface. The intervals are built from the
 * given time, and the supplied function picks the single time point of each interval that counts.
 * hasNext reports whether any picked point lies strictly after the given time. getNextTime returns
 * the first such point in list order, or returns the given time unchanged when there is none or
 * when building fails. Every schedule asks to wake up.
 */
package net.quaritor.comm.connectionschedule;

import java.util.List;

import net.quaritor.mobicontrol.schedule.AbsoluteInterval;
import net.quaritor.mobicontrol.schedule.IntervalException;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.WindowedScheduleIntervalBuilder;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionSchedule implements Schedule {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionSchedule.class);

    private final String id;

    private final WindowedScheduleIntervalBuilder intervalBuilder;

    private final F<Long, AbsoluteInterval> intervalTimeProvider;

    /**
     * Package-private; ConnectionScheduleManager obtains instances through ConnectionSchedules.
     */
    ConnectionSchedule(String id, WindowedScheduleIntervalBuilder intervalBuilder, F<Long, AbsoluteInterval> intervalTimeProvider) {
        this.id = id;
        this.intervalBuilder = intervalBuilder;
        this.intervalTimeProvider = intervalTimeProvider;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasNext(long time) {
        try {
            DateTime fromTime = new DateTime(time);
            List<AbsoluteInterval> intervals = intervalBuilder.build(fromTime);

            for (AbsoluteInterval interval : intervals) {
                // The comparison is strict, so a point equal to the given time does not count. For
                // example, with time 1000 and points 900, 1500 and 2000, the result is true at
                // 1500.
                if (time < intervalTimeProvider.f(interval)) {
                    return true;
                }
            }
        } catch (IntervalException e) {
            // Failures are logged and treated as having no next time, so hasNext returns false
            // instead of throwing.
            LOGGER.error("Interval Exception", e);
        }catch (Exception e) {
            LOGGER.error("Exception",e);
        }
        return false;
    }

    @Override
    public long getNextTime(long time) {
        try {
            DateTime fromTime = new DateTime(time);
            List<AbsoluteInterval> result = intervalBuilder.build(fromTime);

            // The list is scanned in build order. For example, points 900, 2000 and 1500 with time
            // 1000 give 2000, not the smaller 1500.
            for (AbsoluteInterval interval : result) {
                if (time < intervalTimeProvider.f(interval)) {
                    time = intervalTimeProvider.f(interval);
                    break;
                }
            }
        } catch (IntervalException e) {
            LOGGER.error("Interval Exception",e);
        }

        // When no later point exists, the result equals the input, and callers can detect this
        // only by comparing the two.
        return time;
    }

    @Override
    public boolean shouldWakeup() {
        // Always true, so the scheduler is asked to wake the device for these times.
        return true;
    }
}
