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
	 * Always reports a change, so callers that restart on true end the process on every call.
	 */
	@Override
	public boolean updateToggleStores() {
		return true;
	}

	@Override
	public void setToggleSilently(String toggleName) {
	}

}
