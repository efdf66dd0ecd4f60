/*
 * Runs a callback repeatedly on a coroutine that is launched in the given scope on the IO
 * dispatcher. The first call comes after initialTimeoutInMillis, and later calls come every
 * recurrenceTimeoutInMillis, or every initial timeout again when that is null. start, stop and
 * restart are synchronized, and each one cancels the tracked job before any new launch. The
 * callback receives the milliseconds elapsed since the latest start.
 */
package net.quaritor.kotlin.timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import net.quaritor.kotlin.DispatcherProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class IntervalTimer(private val coroutineScope: CoroutineScope,
                    private val dispatcherProvider: DispatcherProvider,
                    private val timerCallback: (Long) -> Unit,
                    private val initialTimeoutInMillis: Long,
                    private val recurrenceTimeoutInMillis: Long?) {
    private var job: Job? = null
    private var startTime: Long = 0

    @Synchronized
    fun start() {
        LOGGER.debug("Starting the Timer, initialTimeoutInMillis: {}, recurrenceTimeoutInMillis: {}", initialTimeoutInMillis,
                recurrenceTimeoutInMillis)
        startInternal()
    }

    private fun startInternal() {
        // Cancelling first stops a second start from leaving an earlier loop running with no
        // reference to cancel it by.
        stopInternal()
        startTime = System.currentTimeMillis()
        job = coroutineScope.launch(dispatcherProvider.io()) {
            delay(initialTimeoutInMillis)
            while (isActive) {
                // Elapsed time is measured from the latest start, not from the previous tick. With
                // initial 1000 and recurrence 5000, it reads about 1000, then 6000, then 11000,
                // plus the time the callback takes.
                val elapsed = System.currentTimeMillis() - startTime
                timerCallback(elapsed)
                delay(recurrenceTimeoutInMillis ?: initialTimeoutInMillis)
            }
        }
    }

    private fun stopInternal() {
        job?.cancel()
        job = null
    }

    @Synchronized
    fun stop() {
        LOGGER.debug("Stopping the Timer")
        stopInternal()
    }

    @Synchronized
    fun restart() {
        LOGGER.debug("Restarting the Timer")
        stopInternal()
        startInternal()
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(IntervalTimer::class.java)
    }
}
