/*
 * Holds one in-memory flag telling whether the network type changed. One side sets it and another
 * reads it, and both accesses are logged at debug level.
 */
package net.quaritor.mobicontrol.network

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class NetworkTypeStorage {
    /**
     * Starts false and changes only through setNetworkTypeChanged.
     */
    private var networkTypeChanged = false

    fun networkTypeChanged(): Boolean {
        LOGGER.debug("networkTypeChanged = {}", networkTypeChanged)
        return networkTypeChanged
    }

    fun setNetworkTypeChanged(networkTypeChanged: Boolean) {
        this.networkTypeChanged = networkTypeChanged
        LOGGER.debug("Updating networkTypeChanged flag to {}", networkTypeChanged)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(NetworkTypeStorage::class.java)
    }
}
