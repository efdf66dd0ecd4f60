package net.quaritor.mobicontrol.deviceinactivity

import net.quaritor.mobicontrol.deviceinactivity.models.DeviceInactivityPayload

/**
 * Definition of the deviceinactivity manager
 */
interface DeviceInactivityManager {
    /**
     * Configure the deviceinactivity app with the given payload
     * @param deviceInactivityPayload data to pass into app
     * @return result of the configuration
     */
    fun configure(deviceInactivityPayload: DeviceInactivityPayload): Result<Unit>

    /**
     * Start the device inactivity
     */
    fun start()

    /**
     * Stop the device inactivity
     */
    fun stop()

    /**
     * Remove the device inactivity configuration
     */
    fun remove()
}
