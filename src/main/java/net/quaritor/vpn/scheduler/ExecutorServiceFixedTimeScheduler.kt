package net.quaritor.vpn.scheduler

import java.util.HashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ExecutorServiceFixedTimeScheduler {
    private val scheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(THREAD_POOL)

    fun scheduleSingle(task: Runnable, delay: Long) {
        map_scheduledFutures[task] = scheduledThreadPoolExecutor.schedule(task, delay, TimeUnit.MILLISECONDS)
    }

    fun scheduleRepeating(task: Runnable, initialDelay: Long, period: Long) {
        map_scheduledFutures[task] = scheduledThreadPoolExecutor.scheduleAtFixedRate(
            task,
            initialDelay,
            period,
            TimeUnit.MILLISECONDS
        )
    }

    /**
     * Returns true if this task is scheduled here and not yet removed. The caller uses this to decide whether to
     * release a wake lock.
     */
    fun removeTask(task: Runnable) = if (task in map_scheduledFutures) {
        // cancel(false) lets a run already in progress finish.
        map_scheduledFutures.remove(task)?.cancel(false)
        true
    } else {
        false
    }

    companion object {
        private const val THREAD_POOL = 4

        /**
         * Shared by every instance and keyed by Runnable. Scheduling the same instance again
         * overwrites its stored future.
         */
        private val map_scheduledFutures = HashMap<Runnable, ScheduledFuture<*>>()
    }
}
