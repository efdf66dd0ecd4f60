/*
 * Wraps two preference stores: "toggle", whose keys are the known toggle names, and
 * "toggle_state", which holds the "wifi" read flag.
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

public class TogglePreferences {
	private final PrefsStorage toggles;
	private final PrefsStorage toggleStorageState;
	
	@Inject
	public TogglePreferences(final DeviceStorageProvider deviceStorageProvider){
		this.toggles = deviceStorageProvider.getStorage("toggle");
		this.toggleStorageState = deviceStorageProvider.getStorage("toggle_state");
	}
	
	public boolean isWifiRead(){
		return toggleStorageState.getBoolean("wifi", false);
	}
	
	public void setWifiRead(boolean shouldRead){
		// Once the flag is true it stays true: later calls write nothing, whatever the argument.
		if(!isWifiRead()){
			toggleStorageState.applyTransaction(new PrefsTransaction(false).addBoolean("wifi", shouldRead));
		}
	}
	
	public Set<String> findAllToggles(){
		// Returns every key whatever its value; the setters here only ever write true.
		return toggles.getAllKeys();
	}
	
	public void setToggles(Set<String> toggles){
		// Each name in the set is written as true in one transaction.
		PrefsTransaction transaction = new PrefsTransaction(true);
		for(String toggle : toggles){
			transaction.addBoolean(toggle, true);
		}
		this.toggles.applyTransaction(transaction);
	}
	
	public void setToggle(String toggle){
		PrefsTransaction transaction = new PrefsTransaction(false);
		transaction.addBoolean(toggle, true);
		toggles.applyTransaction(transaction);
	}
}
