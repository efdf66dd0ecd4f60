package net.quaritor.mobicontrol.bluetooth

/**
 * Manager used to control and manage Bluetooth settings.
 */
interface BluetoothAdapterManager {
    /**
     * Returns whether or not the bluetooth is available.
     *
     * @return true if bluetooth unit is available, and false if not.
     */
    val isAdapterAvailable: Boolean

    /**
     * @return The current state the device is in regards to whether it can be discovered.
     */
    val scanMode: Int

    /**
     * @param scanMode Sets the way the device can be discovered for BlueTooth.
     */
    fun setScanMode(scanMode: Int)

    /**
     * @param scanMode Sets the way the device can be discovered for BlueTooth.
     * @param timeout Sets the time for this device to be discoverable.
     */
    fun setScanMode(scanMode: Int, timeout: Long)

    /**
     * @return Indicates whether this Bluetooth adapter is currently in the process of discovering devices.
     */
    val isDiscovering: Boolean

    /**
     * Starts the devices scan process, requires Bluetooth module up and running.
     *
     * @return false if invoked when BT is not on, and true on success.
     */
    fun startDiscovery(): Boolean

    /**
     * Cancels the current devices scan process.
     * If Bluetooth module is on and performing scan process, this invocation will stop the process.
     */
    fun cancelDiscovery()

    /**
     * @return a value count of seconds where the device can be discovered.
     */
    val discoverableTimeout: Int

    /**
     * @param timeout set the time in seconds for the device to be discovered.
     */
    fun setDiscoverableTimeout(timeout: Int)
}
