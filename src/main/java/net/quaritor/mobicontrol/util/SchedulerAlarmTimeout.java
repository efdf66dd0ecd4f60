package net.quaritor.mobicontrol.util;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;

/**
 * A one-time alarm on the agent's {@link Scheduler}, keyed by the action: starting an action again replaces its
 * alarm. The listener runs on the scheduler's thread.
 */
public class SchedulerAlarmTimeout implements AlarmTimeout {
    private final Scheduler scheduler;

    @Inject
    public SchedulerAlarmTimeout(final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void start(final long timeoutMillis, final Listener listener, final String action) {
        final long time = System.currentTimeMillis() + timeoutMillis;
        // fires at time and has no next time after it
        scheduler.add(new IntervalSchedule(action, time, time + 1, 1, true), new ScheduleListener() {
            @Override
            public void onSchedule() {
                listener.onTimeout();
            }

            @Override
            public void onRemove() {
            }
        });
    }

    @Override
    public void cancel(final String action) {
        scheduler.remove(action);
    }
}
