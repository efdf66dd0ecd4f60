/*
 * Builds IntervalTimer instances that share the injected coroutine scope and dispatcher provider.
 * Leaving out recurrenceTimeout makes the timer repeat at the initial timeout.
 */
package net.quaritor.kotlin.timer

import com.google.inject.Inject

import kotlinx.coroutines.CoroutineScope

import net.quaritor.kotlin.DispatcherProvider

class TimerFactory @Inject constructor(
    private val coroutineScope: CoroutineScope,
    private val dispatcherProvider: DispatcherProvider
) {
    fun create(timerCallback: (Long)->Unit,
               initialTimeout: Long,
               recurrenceTimeout: Long? = null): IntervalTimer {
        return IntervalTimer(coroutineScope, dispatcherProvider, timerCallback, initialTimeout, recurrenceTimeout)
    }
}
