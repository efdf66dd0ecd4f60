package net.quaritor.mobicontrol.bluetooth

/**
 * Observer used in pairing process.
 */
interface BluetoothDeviceObserver {
    /**
     * Will be called on the pairing.
     *
     * @param bluetoothDevice - device to be paired.
     */
    fun onPairingRequest(bluetoothDevice: BluetoothDeviceWrapper)

    /**
     * Will be called when bond state changed.
     *
     * @param bluetoothDevice - device to be paired.
     */
    fun onBondStateChanged(bluetoothDevice: BluetoothDeviceWrapper)
}
