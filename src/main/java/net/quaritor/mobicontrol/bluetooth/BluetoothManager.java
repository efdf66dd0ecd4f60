/*
 * Starts Bluetooth discovery, reporting results through the given callback and returning a
 * boolean.
 */
package net.quaritor.mobicontrol.bluetooth;

public interface BluetoothManager {

	boolean startDiscovery( BluetoothCallback callback );

}
