package net.quaritor.mobicontrol.toggle;

import java.util.Collections;
import java.util.Set;

/**
 * This is a Noop implementation of Toggle storage.
 */
public class NoopToggleStorageControllerImpl implements ToggleStorageController {

	@Override
	public void setToggleDatabaseStorage(ToggleDatabaseStorage toggleDatabaseStorage) {
	}

	@Override
	public Set<String> findAllToggles() {
		return Collections.emptySet();
	}

	/**
	 * Never reports a change, as no toggle storage is held.
	 */
	@Override
	public boolean updateToggleStores() {
		return false;
	}

	@Override
	public void setToggleSilently(String toggleName) {
	}

}
