/*
 * Read-only source of enabled toggle names, consulted until the Wi-Fi flag is set.
 */
package net.quaritor.mobicontrol.toggle;

import java.util.Set;

interface ToggleWiFiStorage {
	Set<String> findAllToggles();
}
