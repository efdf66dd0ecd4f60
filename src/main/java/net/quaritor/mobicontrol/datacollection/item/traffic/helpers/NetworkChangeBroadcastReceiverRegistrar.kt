/*
 * Registers and unregisters a NetworkChangeListener for network change broadcasts.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic.helpers

interface NetworkChangeBroadcastReceiverRegistrar {
    fun registerReceiver(listener: NetworkChangeListener)

    fun unregisterReceiver(listener: NetworkChangeListener)

}
