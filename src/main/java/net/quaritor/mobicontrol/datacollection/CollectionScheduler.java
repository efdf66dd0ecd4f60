/*
 * Thin synchronized wrapper around Scheduler that adds schedules and cancels them by id. Adding is
 * skipped when the schedule has no next run after the current time from TimeService. Cancelling
 * first checks that the id exists.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.schedule.TimeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionScheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionScheduler.class);

    private final Scheduler scheduler;
    private final TimeService timeService;

    @Inject
    public CollectionScheduler(Scheduler scheduler, TimeService timeService) {
        this.scheduler = scheduler;
        this.timeService = timeService;
    }

    /**
     * A schedule with no further run is neither added nor reported; the caller is not told it was
     * dropped. The debug line reads the next time only when debug logging is on.
     */
    public synchronized void schedule(Schedule schedule, ScheduleListener listener) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("id[{}] scheduled[{}]", schedule.getId(),
                new Date(schedule.getNextTime(timeService.getCurrentTime())).toLocaleString());
        }
        if (schedule.hasNext(timeService.getCurrentTime())) {
            scheduler.addAsync(schedule, listener);
        }
    }

    /**
     * Cancels by the schedule's id, so any schedule object with the same id cancels the same
     * entry.
     */
    public synchronized void cancel(Schedule schedule) {
        cancel(schedule.getId());
    }

    /**
     * Cancelling an id the scheduler does not hold does nothing; callers may cancel repeatedly.
     */
    public synchronized void cancel(String scheduleId) {
        if (scheduler.exists(scheduleId)) {
            scheduler.remove(scheduleId);
        }
    }
}
