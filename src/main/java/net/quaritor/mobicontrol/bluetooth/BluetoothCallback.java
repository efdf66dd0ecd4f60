/*
 * Receives Bluetooth discovery events: one call per found device name, then a finished notice.
 */
package net.quaritor.mobicontrol.bluetooth;

public interface BluetoothCallback {
	void onDeviceFound( String name );

	void onDiscoveryFinished();
}
