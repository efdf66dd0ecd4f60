package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;

/**
 * When location is published: from a start time to an end time, once per period. It wakes the device.
 */
public class LocationPeriodicSchedule extends IntervalSchedule {
    public LocationPeriodicSchedule(final String id, final long startTime, final long endTime, final long period) {
        super(id, startTime, endTime, period, true);
    }
}
