/*
 * Runs one Runnable repeatedly on the injected scheduled executor, and stops it while the screen
 * is off. scheduleTask moves from DISABLED to RUNNING. Screen broadcasts routed through
 * processAction toggle between RUNNING and PAUSED, and killTask returns to DISABLED. The receiver
 * is registered only when scheduling from DISABLED, so rescheduling while running or paused just
 * cancels the old future.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import net.quaritor.mobicontrol.ui.BroadcastAction
import net.quaritor.mobicontrol.ui.BroadcastReceiverAdapter

import org.slf4j.LoggerFactory

class ScheduledTaskHelper @Inject constructor(
    private val executorService: ScheduledExecutorService,
    private val broadcastReceiver: BroadcastReceiverAdapter
) {

    private var task: Runnable? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    private var pollPeriod = 0
    private var state = TaskState.DISABLED

    val isRunning: Boolean
        get() = state === TaskState.RUNNING


    @Synchronized
    fun killTask() {
        LOGGER.debug("disabling scheduled task: {}", task)

        disableTask()
        broadcastReceiver.unregister()

        state = TaskState.DISABLED
    }

    @Synchronized
    fun pause() {
        // A screen-off arriving while already paused or disabled is ignored.
        if (state === TaskState.RUNNING) {
            LOGGER.debug("pausing scheduled task: {}", task)

            disableTask()

            state = TaskState.PAUSED
        }
    }

    @Synchronized
    fun resume() {
        if (state === TaskState.PAUSED) {
            LOGGER.debug("resuming scheduled task: {}", task)

            // Restarts with the stored task and period; because the state is PAUSED, scheduleTask
            // does not register the receiver a second time.
            checkNotNull(task) { "Task is not expected to be null" }
            scheduleTask(task as Runnable, pollPeriod)
        }
    }

    @Synchronized
    fun scheduleTask(task: Runnable, pollPeriod: Int) {
        LOGGER.debug("scheduling task: {} - poll period: {}", task, pollPeriod)

        this.task = task
        this.pollPeriod = pollPeriod
        if (state === TaskState.DISABLED) {
            broadcastReceiver.register(this::processAction, RESUME_INTENT, PAUSE_INTENT)
        } else {
            disableTask()
        }

        // An initial delay of 0 runs the task at once; with pollPeriod 5000, each later run starts
        // 5000 ms after the previous one ends.
        scheduledFuture = executorService.scheduleWithFixedDelay(task, 0, pollPeriod.toLong(), TimeUnit.MILLISECONDS)

        state = TaskState.RUNNING
    }

    @Synchronized
    fun processAction(action: BroadcastAction) {
        if (action == PAUSE_INTENT) {
            pause()
        } else if (action == RESUME_INTENT) {
            resume()
        }
    }

    @Synchronized
    private fun disableTask() {
        // Passing false lets a run already in progress finish instead of interrupting it.
        scheduledFuture?.cancel(false)
    }

    companion object {
        private val PAUSE_INTENT = BroadcastAction.ACTION_SCREEN_OFF
        private val RESUME_INTENT = BroadcastAction.ACTION_SCREEN_ON
        private val LOGGER = LoggerFactory.getLogger(ScheduledTaskHelper::class.java)
    }
}
