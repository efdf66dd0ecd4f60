package net.quaritor.mobicontrol.util

/**
 * Timer event interface. Listener interface is used to notify about a timer events, start,
 * pause, resume, cancel and timer tick.
 */
interface Timer {
    /**
     * Default timer time in milliseconds.
     */
    var defaultTimeout: Int

    /**
     * Get remaining time before timer pop.
     *
     * @return Remaining time in milliseconds.
     */
    val timeLeft: Int

    /**
     * Reports the paused state set by pauseTimer, whose stored remaining time resumeTimer
     * continues from. Times here are Int milliseconds, so no timeout can exceed 2,147,483,647 ms,
     * about 24.8 days.
     */
    val isPaused: Boolean

    /**
     * Check if timer is active, stopped.
     *
     * @return True if timer is stopped.
     */
    val isStopped: Boolean

    /**
     * Start the timer.
     */
    fun startTimer()

    /**
     * Resume paused timer.
     */
    fun resumeTimer()

    /**
     * Stop the timer resetting the current remaining time value to the default.
     */
    fun stopTimer()

    /**
     * Pause timer, storing the remaining time.
     */
    fun pauseTimer()

    /**
     * Adds timer listener.
     *
     * @param listener Timer listener.
     */
    fun addListener(listener: Timer.TimerListener?)

    /**
     * Removes timer listener.
     *
     * @param listener Timer listener.
     */
    fun removeListener(listener: Timer.TimerListener?)

    /**
     * Timer tick listener.
     */
    interface TimerListener {
        /**
         * Notify listeners about a timer event.
         *
         * @param eventType Event type.
         * @param timeLeft  Remaining timer interval in milliseconds.
         *                  Only applicable for [Timer.TimerEventType.TIMER_EVENT_TICK] event.
         */
        fun onTimerEvent(eventType: Timer.TimerEventType, timeLeft: Int)
    }

    /**
     * Types of the timer events.
     */
    enum class TimerEventType {
        /**
         * Timer started.
         */
        TIMER_EVENT_START,

        /**
         * Interval passed.
         */
        TIMER_EVENT_TICK,

        /**
         * Timer paused.
         */
        TIMER_EVENT_PAUSE,

        /**
         * Should be resumed.
         */
        TIMER_EVENT_RESUME,

        /**
         * Should be cancelled.
         */
        TIMER_EVENT_CANCEL,

        /**
         * Timer reached its end.
         */
        TIMER_EVENT_COMPLETE
    }
}
