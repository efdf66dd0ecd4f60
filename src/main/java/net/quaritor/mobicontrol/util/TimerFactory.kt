package net.quaritor.mobicontrol.util

/**
 * A factory interface to return instance of a timer.
 */
interface TimerFactory {
    /**
     * Returns a Timer.
     * @return an instance of Timer.
     */
    fun get(): java.util.Timer
}
