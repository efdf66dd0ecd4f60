package net.quaritor.vpn.scheduler

import android.content.Context
import android.os.PowerManager

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * XSight time scheduler which could run in a fixed pattern - once / every minute / every hour / ...
 *
 */
object FixedTimeScheduler {
    private const val WAKELOCK_TAG = "XSight:FixedTimeScheduler"
    /**
     * Delays or periods under 5 minutes run in-process under a wake lock. Longer ones go to
     * AlarmManager.
     */
    private val MIN_PERIOD_FOR_ALARM_SCHEDULER = TimeUnit.MINUTES.toMillis(5)

    private val list_temporaryTasks = mutableListOf<WakelockTaskRunnable>()
    // Guarded by list_temporaryTasks. Maps a repeating task to its pending in-process first run.
    private val map_pendingFirstRuns = mutableMapOf<Runnable, Runnable>()
    /**
     * A single thread serializes all wake lock acquire and release calls, and it also runs the
     * short one-shot tasks.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private lateinit var alarmFixedTimeScheduler: AlarmFixedTimeScheduler
    private lateinit var executorServiceFixedTimeScheduler: ExecutorServiceFixedTimeScheduler
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * This must be called before any other method.
     *
     * @param context The application's [Context]
     */
    fun init(context: Context) {
        // The scheduler keeps this context for its whole lifetime. Requiring the application
        // context avoids holding an Activity.
        require(context === context.applicationContext) { "The context must be an ApplicationContext!" }

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Wake locks are reference-counted by default, so every acquire below needs exactly one
        // matching release.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG)

        alarmFixedTimeScheduler = AlarmFixedTimeScheduler(context)
        executorServiceFixedTimeScheduler = ExecutorServiceFixedTimeScheduler()
    }

    /**
     * Task scheduler, which may run the task after certain period
     *
     * @param task  the task
     * @param delay the delay in ms, after which the task is executed
     */
    fun scheduleSingle(task: Runnable, delay: Long) {
        if (delay < MIN_PERIOD_FOR_ALARM_SCHEDULER) {
            // The wrapper lets removeTask find the pending task and balance its wake lock acquire.
            val wakelockTaskRunnable = WakelockTaskRunnable(task)
            synchronized(list_temporaryTasks) { list_temporaryTasks.add(wakelockTaskRunnable) }
            executor.execute { wakeLock.acquire() }
            executorServiceFixedTimeScheduler.scheduleSingle(wakelockTaskRunnable, delay)
        } else {
            alarmFixedTimeScheduler.scheduleSingle(task, delay)
        }
    }

    /**
     * Periodic task scheduler, which may run the task after certain period
     *
     * @param task         the task
     * @param initialDelay the delay in ms, after which the task is executed for the first time
     * @param period       the period in ms between task runs
     */
    fun scheduleRepeating(task: Runnable, initialDelay: Long, period: Long) {
        if (period < MIN_PERIOD_FOR_ALARM_SCHEDULER) {
            // A short-period task keeps its acquire until removeTask releases it.
            executor.execute { wakeLock.acquire() }
            executorServiceFixedTimeScheduler.scheduleRepeating(task, initialDelay, period)
        } else if (initialDelay < MIN_PERIOD_FOR_ALARM_SCHEDULER) {
            // Example: initialDelay 10 s and period 1 h means the first run happens in-process at
            // 10 s, then the alarm scheduler runs it every hour.
            val runnable = Runnable {
                task.run()
                synchronized(list_temporaryTasks) {
                    if (map_pendingFirstRuns.remove(task) != null) {
                        alarmFixedTimeScheduler.scheduleRepeating(task, period, period)
                    }
                }
            }
            synchronized(list_temporaryTasks) { map_pendingFirstRuns[task] = runnable }
            scheduleSingle(runnable, initialDelay)
        } else {
            alarmFixedTimeScheduler.scheduleRepeating(task, initialDelay, period)
        }
    }

    /**
     * Remove the given task from all internal schedulers. Has to be the same instance given to
     * [scheduleSingle] or [scheduleRepeating]
     */
    fun removeTask(task: Runnable) {
        val pendingFirstRun = synchronized(list_temporaryTasks) { map_pendingFirstRuns.remove(task) }
        if (pendingFirstRun != null) {
            removeTask(pendingFirstRun)
            return
        }
        synchronized(list_temporaryTasks) {
            var wakelockTaskRunnableToRemove: WakelockTaskRunnable? = null
            for (wakelockTaskRunnable in list_temporaryTasks) {
                if (wakelockTaskRunnable.actualTask === task) {
                    wakelockTaskRunnableToRemove = wakelockTaskRunnable
                    break
                }
            }
            if (wakelockTaskRunnableToRemove != null) {
                // This task will now never run, so its acquire is balanced here instead.
                executor.execute { wakeLock.release() }
                executorServiceFixedTimeScheduler.removeTask(wakelockTaskRunnableToRemove)
                list_temporaryTasks.remove(wakelockTaskRunnableToRemove)
                return
            }
        }

        if (executorServiceFixedTimeScheduler.removeTask(task)) {
            executor.execute { wakeLock.release() }
        } else {
            alarmFixedTimeScheduler.removeTask(task)
        }
    }

    /**
     * Triggers [AlarmFixedTimeScheduler.executeTasks].
     */
    fun executeAlarmTasks() = alarmFixedTimeScheduler.executeTasks()

    private class WakelockTaskRunnable(internal val actualTask: Runnable) : Runnable {
        override fun run() {
            // The executor has a single thread, so the queued release runs only after actualTask
            // finishes. The device stays awake for the whole task.
            executor.execute(actualTask)
            synchronized(list_temporaryTasks) {
                if (list_temporaryTasks.remove(this)) {
                    executor.execute { wakeLock.release() }
                }
            }
        }
    }
}
