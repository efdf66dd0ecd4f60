package net.quaritor.mobicontrol.lockdown.speed

/**
 * start takes the switcher to act on; stop takes none.
 */
interface SpeedTracker {

    /**
     * Start Speed Track
     *
     * @param switcher [LockdownSpeedSwitcher]
     */
    fun start(switcher: LockdownSpeedSwitcher)

    /**
     * Stop Speed Track
     */
    fun stop()
}
