/*
 * Keeps schedules keyed by id and drives each one through AlarmManager, one firing at a time. add
 * stores an entry and calls scheduleNext, which sets a single alarm for the next time. When that
 * alarm is delivered on the main looper, fire runs the listener and calls scheduleNext again. A
 * schedule with no next time is removed, which calls its listener's onRemove. The entries map is
 * the shared state, and fire acts only on an entry that is still mapped under its id.
 */
package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps each schedule's next firing as an alarm. Alarms and listeners live as long as the process;
 * the owners of schedules add them again at start. Listeners run on the scheduler's own thread, so
 * a slow listener keeps neither the main thread nor the next alarm waiting.
 */
public class AlarmManagerScheduler implements Scheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmManagerScheduler.class);

    private final AlarmManager alarmManager;
    /**
     * Alarm callbacks are delivered on the main thread, so fire and the scheduleNext call inside
     * it run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This one thread is handed to every AsyncScheduleListener and also runs the adds queued by
     * addAsync, in the order they are submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "scheduler"));
    /**
     * A concurrent map, because callers, the main thread and the scheduler thread all read and
     * write it.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    @Inject
    public AlarmManagerScheduler(final Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void add(final Schedule schedule, final ScheduleListener listener) {
        // The listener is wrapped before it is stored, so every callback this class makes goes
        // through SafeScheduleListener and then AsyncScheduleListener with the shared executor.
        final Entry previous = entries.put(schedule.getId(),
                new Entry(schedule, new SafeScheduleListener(new AsyncScheduleListener(executor, listener))));
        // Replacing an id cancels the old alarm but does not call the old listener's onRemove. If
        // the old alarm is already being delivered, fire finds a different entry under the id and
        // skips it.
        if (previous != null) {
            alarmManager.cancel(previous.alarm);
        }
        scheduleNext(schedule);
    }

    @Override
    public void addAsync(final Schedule schedule, final ScheduleListener listener) {
        // The add waits behind any work already queued on the scheduler thread, so exists can
        // still return false right after this method returns.
        executor.execute(() -> add(schedule, listener));
    }

    @Override
    public void remove(final String scheduleId) {
        final Entry entry = entries.remove(scheduleId);
        if (entry != null) {
            alarmManager.cancel(entry.alarm);
            // onRemove runs only for an entry that was present; removing an unknown id does
            // nothing.
            entry.listener.onRemove();
        }
    }

    @Override
    public boolean exists(final String scheduleId) {
        return entries.containsKey(scheduleId);
    }

    @Override
    public void scheduleNext(final Schedule schedule) {
        final Entry entry = entries.get(schedule.getId());
        if (entry == null) {
            LOGGER.warn("Schedule {} is not added", schedule.getId());
            return;
        }
        final long now = System.currentTimeMillis();
        // The time is taken fresh on each call. For example, if a schedule fires at 10:00 and its
        // listener finishes at 10:02, the next time is computed after 10:02, not after 10:00.
        if (!schedule.hasNext(now)) {
            LOGGER.debug("Schedule {} has no next time", schedule.getId());
            remove(schedule.getId());
            return;
        }
        final long nextTime = schedule.getNextTime(now);
        LOGGER.debug("Schedule {} next at {}", schedule.getId(), nextTime);
        // The RTC types use wall-clock time; RTC_WAKEUP wakes the device, while RTC waits until
        // the device is awake. The entry's own OnAlarmListener identifies the alarm, so setting it
        // again replaces any pending alarm for that entry. The id is passed as the tag, which is
        // used for logging.
        alarmManager.set(schedule.shouldWakeup() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                nextTime, schedule.getId(), entry.alarm, handler);
    }

    @Override
    public void removeSchedulesStartsWith(final String scheduleIdPrefix) {
        // The loop walks a copy of the ids, so remove changes only the map and not the list being
        // iterated. With the prefix script-, the ids script-1 and script-2 are removed and scriptX
        // stays.
        for (final String scheduleId : new ArrayList<>(entries.keySet())) {
            if (scheduleId.startsWith(scheduleIdPrefix)) {
                remove(scheduleId);
            }
        }
    }

    private void fire(final Entry entry) {
        // A schedule removed or replaced since the alarm was set does not fire.
        if (entries.get(entry.schedule.getId()) == entry) {
            entry.listener.onSchedule();
            scheduleNext(entry.schedule);
        }
    }

    private final class Entry {
        private final Schedule schedule;
        private final ScheduleListener listener;
        /**
         * Each entry has its own listener object, and set and cancel identify the alarm by that
         * object. The lambda captures the entry so that fire can compare it with the current
         * mapping.
         */
        private final AlarmManager.OnAlarmListener alarm = () -> fire(this);

        private Entry(final Schedule schedule, final ScheduleListener listener) {
            this.schedule = schedule;
            this.listener = listener;
        }
    }
}
