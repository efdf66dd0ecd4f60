/*
 * Contract for the two follow-up steps taken after a device wipe.
 */
package net.quaritor.mobicontrol.wipe;

public interface PostDeviceWipeHelper {
	void doPostAgentWipe();

	void doPostSettingsRequired();
}
