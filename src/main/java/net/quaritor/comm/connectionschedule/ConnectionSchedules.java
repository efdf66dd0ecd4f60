/*
 * Builds connection and disconnection schedules from one list of windowed schedule items. Both
 * factory methods wrap the items in a WindowedScheduleIntervalBuilder with a false flag and a new
 * TimeZoneWrapper. They differ only in the schedule id and in which end of each AbsoluteInterval
 * is handed to the schedule: the start time for connecting, the end time for disconnecting.
 */
package net.quaritor.comm.connectionschedule;

import java.util.List;

import net.quaritor.mobicontrol.schedule.AbsoluteInterval;
import net.quaritor.mobicontrol.schedule.WindowedScheduleIntervalBuilder;
import net.quaritor.mobicontrol.schedule.WindowedScheduleItem;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;
import net.quaritor.mobicontrol.util.func.functions.F;

public final class ConnectionSchedules {
    /**
     * Both ids are this class's fully qualified name plus a suffix, so the two schedules never
     * share an id.
     */
    private static final String CONNECTION_SCHEDULE_ID = ConnectionSchedules.class.getName() + ".connection";
    private static final String DISCONNECTION_SCHEDULE_ID = ConnectionSchedules.class.getName() + ".disconnection";

    /**
     * Gives the schedule the moment an interval opens.
     */
    private static final F<Long, AbsoluteInterval> GET_START_TIME_FUNCTION = new F<Long, AbsoluteInterval>() {
        @Override
        public Long f(AbsoluteInterval absoluteInterval) {
            return absoluteInterval.getStartTime();
        }
    };

    private static final F<Long, AbsoluteInterval> GET_END_TIME_FUNCTION = new F<Long, AbsoluteInterval>() {
        @Override
        public Long f(AbsoluteInterval absoluteInterval) {
            return absoluteInterval.getEndTime();
        }
    };

    /**
     * Static factories only; the class cannot be instantiated.
     */
    private ConnectionSchedules() {}

    public static ConnectionSchedule connectionSchedule(final List<WindowedScheduleItem> schedules) {
        return new ConnectionSchedule(
                CONNECTION_SCHEDULE_ID,
                new WindowedScheduleIntervalBuilder(
                        schedules,
                        false,
                        new TimeZoneWrapper()
                ),
                GET_START_TIME_FUNCTION);
    }

    /**
     * For an interval with start 1000 and end 5000, connectionSchedule reads 1000 while this one
     * reads 5000.
     */
    public static ConnectionSchedule disconnectionSchedule(final List<WindowedScheduleItem> schedules) {
        return new ConnectionSchedule(
                DISCONNECTION_SCHEDULE_ID,
                new WindowedScheduleIntervalBuilder(
                        schedules,
                        false,
                        new TimeZoneWrapper()
                ),
                GET_END_TIME_FUNCTION);
    }
}
