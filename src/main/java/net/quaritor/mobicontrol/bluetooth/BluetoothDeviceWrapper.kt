package net.quaritor.mobicontrol.bluetooth

/**
 * Bluetooth device wrapper.
 */
interface BluetoothDeviceWrapper {
    /**
     * @return the name of the device.
     */
    val name: String

    /**
     * @return true if this device is bonded, or false if not.
     */
    val isBonded: Boolean

    /**
     * @return true if the device is a computer.
     */
    val isComputer: Boolean

    /**
     * @param confirm true to accept the pairing, false to reject it.
     * @return true on success, false on error.
     */
    fun setPairingConfirmation(confirm: Boolean): Boolean

    /**
     * @return boolean - true on success, false otherwise.
     */
    fun removeBond(): Boolean

    /**
     * Cancels the bond process.
     *
     * @return true on success, false otherwise.
     */
    fun cancelBondProcess(): Boolean
}
