package net.quaritor.mobicontrol.util

/**
 * A factory to create instances of Timer.
 */
class DefaultTimerFactory : TimerFactory {
    /**
     * Each call returns a new java.util.Timer with its own non-daemon thread.
     */
    override fun get(): java.util.Timer =
        java.util.Timer()
}
