package net.quaritor.mobicontrol.util

/**
 * Timer event interface. Listener interface is used to notify about an alarm timeout.
 */
interface AlarmTimeout {
    /**
     * Start the timer.
     *
     * @param timeoutMillis Timer delay in milliseconds.
     * @param listener An object implementing the [AlarmTimeout.Listener] interface.
     * @param action string identifing the action for timeout.
     */
    fun start(timeoutMillis: Long, listener: AlarmTimeout.Listener, action: String)

    /**
     * Stops the timer. Does nothing if the timer is not running.
     *
     * @param action string identifing the action for timeout.
     */
    fun cancel(action: String)

    /**
     * onTimeout takes no arguments, so a listener shared across several actions cannot tell from
     * the call which one fired.
     */
    interface Listener {
        fun onTimeout()
    }
}
