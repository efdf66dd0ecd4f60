package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs schedules on {@link AlarmManager} alarms: each schedule holds one alarm at its next time, and firing
 * arms the following one. Schedules that wake the device use RTC_WAKEUP; without the exact-alarm permission
 * the alarms are inexact.
 */
@Singleton
public class AlarmScheduler implements Scheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmScheduler.class);

    private final AlarmManager alarmManager;
    private final TimeService timeService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "scheduler"));
    private final Map<String, Entry> entries = new HashMap<>();

    @Inject
    public AlarmScheduler(final Context context, final TimeService timeService) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.timeService = timeService;
    }

    /**
     * A schedule with the id of one already held replaces it.
     */
    @Override
    public synchronized void add(final Schedule schedule, final ScheduleListener listener) {
        final Entry previous = entries.remove(schedule.getId());
        if (previous != null) {
            alarmManager.cancel(previous);
        }
        final Entry entry = new Entry(schedule, listener);
        entries.put(schedule.getId(), entry);
        arm(entry);
    }

    @Override
    public void addAsync(final Schedule schedule, final ScheduleListener listener) {
        background.execute(() -> add(schedule, listener));
    }

    @Override
    public void remove(final String scheduleId) {
        final Entry entry;
        synchronized (this) {
            entry = entries.remove(scheduleId);
            if (entry != null) {
                alarmManager.cancel(entry);
            }
        }
        if (entry != null) {
            entry.listener.onRemove();
        }
    }

    @Override
    public synchronized boolean exists(final String scheduleId) {
        return entries.containsKey(scheduleId);
    }

    @Override
    public synchronized void scheduleNext(final Schedule schedule) {
        final Entry entry = entries.get(schedule.getId());
        if (entry != null) {
            arm(entry);
        }
    }

    @Override
    public void removeSchedulesStartsWith(final String scheduleIdPrefix) {
        final List<String> ids;
        synchronized (this) {
            ids = new ArrayList<>();
            for (final String id : entries.keySet()) {
                if (id.startsWith(scheduleIdPrefix)) {
                    ids.add(id);
                }
            }
        }
        for (final String id : ids) {
            remove(id);
        }
    }

    /**
     * Sets the entry's alarm at the schedule's next time; a schedule that has none left is dropped.
     */
    private void arm(final Entry entry) {
        final long now = timeService.getCurrentTime();
        if (!entry.schedule.hasNext(now)) {
            LOGGER.debug("Schedule {} has ended", entry.schedule.getId());
            entries.remove(entry.schedule.getId());
            return;
        }
        final long next = entry.schedule.getNextTime(now);
        final int type = entry.schedule.shouldWakeup() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        if (alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExact(type, next, entry.schedule.getId(), entry, handler);
        } else {
            alarmManager.set(type, next, entry.schedule.getId(), entry, handler);
        }
    }

    private final class Entry implements AlarmManager.OnAlarmListener {
        private final Schedule schedule;
        private final ScheduleListener listener;

        Entry(final Schedule schedule, final ScheduleListener listener) {
            this.schedule = schedule;
            this.listener = listener;
        }

        @Override
        public void onAlarm() {
            synchronized (AlarmScheduler.this) {
                if (entries.get(schedule.getId()) != this) {
                    return;
                }
            }
            try {
                listener.onSchedule();
            } finally {
                scheduleNext(schedule);
            }
        }
    }
}
