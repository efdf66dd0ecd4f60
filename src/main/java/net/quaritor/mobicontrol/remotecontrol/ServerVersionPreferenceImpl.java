/*
 * Keeps the server version under the "server_version" key of the "RCPrefs" storage. Each method is
 * synchronized on the instance, so calls through one instance never interleave.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

public class ServerVersionPreferenceImpl implements ServerVersionPreference {
    private final PrefsStorage preferences;

    @Inject
    public ServerVersionPreferenceImpl(DeviceStorageProvider deviceStorageProvider) {
        preferences = deviceStorageProvider.getStorage("RCPrefs");
    }

    @Override
    public synchronized void storeVersion(String serverVersion) {
        // Overwrites any earlier value through a one-key transaction.
        preferences.applyTransaction(new PrefsTransaction(false).addString("server_version", serverVersion));
    }

    @Override
    public synchronized String readVersion() {
        // Returns "" when nothing is stored, which includes the state after removeVersion.
        return preferences.getString("server_version", "");
    }

    @Override
    public synchronized void removeVersion() {
        preferences.applyTransaction(new PrefsTransaction(false).removeKey("server_version"));
    }
}
