package net.quaritor.vpn.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.ArrayList

import org.slf4j.LoggerFactory

/**
 * A custom scheduler implementation which uses [AlarmManager].
 */
class AlarmFixedTimeScheduler(private val context: Context) {
    private val logger = LoggerFactory.getLogger(javaClass)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val lock = Any()
    /**
     * Guarded by lock. Every read and write of this list happens inside synchronized(lock).
     */
    private val tasksList = ArrayList<ScheduledTask>()
    private var alarmIntent: PendingIntent? = null

    /**
     * Schedules a task that is executed once.
     *
     * @param task The task that is scheduled.
     * @param delay The delay in ms from now until the task is executed.
     */
    fun scheduleSingle(task: Runnable, delay: Long) {
        // A period of -1 marks a one-shot task, which executeTasks drops after it runs.
        scheduleRepeating(task, delay, -1)
    }

    /**
     * Schedules a task that is execute repeatedly.
     *
     * @param task The task that is scheduled.
     * @param initialDelay The delay in ms from now until the task is executed for the first time.
     * @param period The specified period in ms.
     */
    fun scheduleRepeating(task: Runnable, initialDelay: Long, period: Long) {
        synchronized(lock) {
            // Tasks are matched by Runnable identity, so scheduling the same instance again resets
            // its timing instead of adding a second entry.
            val existingTask = findScheduledTaskByTask(task)
            if (existingTask == null) {
                tasksList.add(ScheduledTask(task, initialDelay, period))
            } else {
                existingTask.reset(initialDelay, period)
            }
        }

        scheduleNextTasks()
    }

    /**
     * Removes a [ScheduledTask] from [tasksList].
     *
     * @param task The task that should be removed.
     */
    fun removeTask(task: Runnable) = removeTask(task, true)

    /**
     * Removes a [ScheduledTask] from [tasksList].
     *
     * @param task The task that should be removed.
     * @param removeFromList Whether [task] should be removed from [tasksList].
     */
    private fun removeTask(task: Runnable, removeFromList: Boolean) {
        synchronized(lock) {
            if (removeFromList) {
                findScheduledTaskByTask(task)?.let {
                    tasksList.remove(it)
                }
            }
            // The alarm is cancelled only when no tasks remain. Otherwise the pending alarm stays,
            // and executeTasks reschedules it.
            if (tasksList.isEmpty()) {
                alarmIntent?.let {
                    // cancel any pending alarms
                    alarmManager.cancel(it)
                }
            }
        }
    }

    /**
     * Executes tasks that are in the [tasksList].
     */
    fun executeTasks() {
        logger.info("executeTasks()")
        synchronized(lock) {
            val now = System.currentTimeMillis()
            val iterator = tasksList.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                if (task.nextExecutionTime <= now) {
                    // Each due task gets its own thread, so a slow task does not hold the lock or
                    // delay the other tasks.
                    Thread(task.task).start()
                    if (task.period == -1L) {
                        // Passes false because iterator.remove below takes the entry out. Removing
                        // from the list directly while iterating would throw
                        // ConcurrentModificationException.
                        removeTask(task.task, false)
                        iterator.remove()
                    } else if (task.period > 0) {
                        task.nextExecutionTime += task.period
                    }
                }
            }
        }

        scheduleNextTasks()
    }

    /**
     * Schedules the next tasks for execution.
     */
    private fun scheduleNextTasks() {
        synchronized(lock) {
            val now = System.currentTimeMillis()
            var nearestDelay = Long.MAX_VALUE
            for (task in tasksList) {
                // only tasks with a positive period can be moved forward; overdue single tasks run right away
                while (task.period > 0 && task.nextExecutionTime < now) {
                    // Example: with a period of 60000 and a time 1000 ms in the past, the task
                    // moves to 59000 ms from now. Missed runs are skipped rather than replayed.
                    task.nextExecutionTime += task.period
                }

                val delay = task.nextExecutionTime - now
                if (delay < nearestDelay) {
                    nearestDelay = delay
                }
            }

            if (tasksList.isEmpty()) {
                return
            }

            // A one-shot task that is already due runs at once. The synchronized lock is
            // reentrant, so this nested call does not deadlock.
            if (nearestDelay <= 0) {
                executeTasks()
                return
            }

            // The same request code and Intent always give the same PendingIntent. Each call
            // therefore replaces the previous alarm, and at most one is pending.
            val alarmIntent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )

            // RTC_WAKEUP uses wall-clock time and wakes the device. AllowWhileIdle lets the alarm
            // fire during Doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                now + nearestDelay,
                alarmIntent
            )

            this.alarmIntent = alarmIntent
        }
    }

    /**
     * Searches for a given scheduled task.
     *
     * @param task The task that should be searched for.
     *
     * @return A ScheduledTask if the given task was found, or `null` if the given task was not found.
     */
    private fun findScheduledTaskByTask(task: Runnable): ScheduledTask? {
        var scheduledTask: ScheduledTask? = null
        for (curTask in tasksList) {
            if (curTask.task === task) {
                scheduledTask = curTask
                break
            }
        }
        return scheduledTask
    }

    private class ScheduledTask constructor(val task: Runnable, initialDelay: Long, period: Long) {
        /**
         * Placeholder values that init replaces immediately through reset.
         */
        var period: Long = 1
        var nextExecutionTime: Long = 0

        init {
            reset(initialDelay, period)
        }

        fun reset(initialDelay: Long, period: Long) {
            this.period = period
            nextExecutionTime = System.currentTimeMillis() + initialDelay
        }
    }
}
