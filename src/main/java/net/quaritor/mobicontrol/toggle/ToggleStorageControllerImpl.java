/*
 * Decides which store is authoritative for toggles: the Wi-Fi source until it has been read once,
 * then the settings database when attached, otherwise the preferences. Syncing copies the
 * authoritative set into the preferences.
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.Inject;

import java.util.Set;

public class ToggleStorageControllerImpl implements ToggleStorageController {
	private ToggleDatabaseStorage toggleDatabaseStorage;
	private final TogglePreferences togglePreferences;
	private final ToggleWiFiStorage toggleWiFiStorage;

	@Inject
	public ToggleStorageControllerImpl(final TogglePreferences toggles, final ToggleWiFiStorage toggleWiFiStorage) {
		this.togglePreferences = toggles;
		this.toggleWiFiStorage = toggleWiFiStorage;
	}

	@Override
	public synchronized void setToggleDatabaseStorage(ToggleDatabaseStorage toggleDatabaseStorage) {
		// Toggles already in the preferences are copied into the database before it becomes the
		// source, so none are lost by the switch.
		Set<String> toggles = togglePreferences.findAllToggles();
		for (String toggleName : toggles) {
			toggleDatabaseStorage.setToggle(toggleName, true);
		}
		this.toggleDatabaseStorage = toggleDatabaseStorage;
	}

	@Override
	public Set<String> findAllToggles() {
		if (togglePreferences.isWifiRead()) {
			if (toggleDatabaseStorage == null) {
				return togglePreferences.findAllToggles();
			} else {
				return toggleDatabaseStorage.findAllToggles();
			}
		}
		return toggleWiFiStorage.findAllToggles();
	}

	@Override
	public boolean updateToggleStores() {
		Set<String> actualToggles = findAllToggles();
		Set<String> toggles = togglePreferences.findAllToggles();
		// Marks the Wi-Fi source read. For example, Wi-Fi {a} against empty preferences stores {a}
		// and returns true; the next call reads {a} from the preferences and returns false.
		togglePreferences.setWifiRead(true);
		if (!actualToggles.equals(toggles)) {
			togglePreferences.setToggles(actualToggles);
			return true;
		}
		return false;
	}

	@Override
	public synchronized void setToggleSilently(String toggleName) {
		if (toggleDatabaseStorage == null) {
			togglePreferences.setToggle(toggleName);
		} else {
			toggleDatabaseStorage.setToggle(toggleName,true);
		}
	}

}
