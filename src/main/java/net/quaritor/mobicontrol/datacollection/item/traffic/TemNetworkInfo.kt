/*
 * Reports whether cellular or tethering is currently turning on or off.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic

interface TemNetworkInfo {
    fun isCellularTurningOff (): Boolean
    fun isCellularTurningOn (): Boolean
    fun isTetheringTurningOff (): Boolean
    fun isTetheringTurningOn (): Boolean
}
