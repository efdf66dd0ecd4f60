/*
 * Contract for launching the welcome screen used after a device wipe.
 */
package net.quaritor.mobicontrol.wipe;

public interface PostDeviceWipeScreenManager {
	void startWelcomeScreen();

}
