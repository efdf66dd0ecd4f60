package net.quaritor.mobicontrol.agent.startup

/**
 * Starts and stops the MobiControl agent.
 */
interface StartupController {

    /**
     * Suspends until startup has run or its initialization has failed.
     */
    suspend fun start()

    fun stop()

}
