/*
 * Contract for reading enabled toggle names, recording one without syncing, and syncing the
 * stores.
 */
package net.quaritor.mobicontrol.toggle;

import java.util.Set;

public interface ToggleStorageController {

	public void setToggleDatabaseStorage(ToggleDatabaseStorage toggleDatabaseStorage);

	public Set<String> findAllToggles();

	public boolean updateToggleStores();

	public void setToggleSilently(String toggleName);

}
