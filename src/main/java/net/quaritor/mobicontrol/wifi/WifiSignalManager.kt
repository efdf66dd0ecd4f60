package net.quaritor.mobicontrol.wifi

/**
 *
 * Manages Wifi signal information.
 */
interface WifiSignalManager {

    /**
     * Calculates Wifi signal level based on the RSSI value.
     *
     * @param rssi received Wifi signal strength level.
     * @return an integer representing the Wifi signal level, or null.
     */
    fun calculateSignalLevel(rssi: Int): Int?

    /**
     * @return the maximum Wifi signal level.
     */
    fun getMaxSignalLevel(): Int?
}
