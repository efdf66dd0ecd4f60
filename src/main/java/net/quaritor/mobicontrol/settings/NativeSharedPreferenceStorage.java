/*
 * Keeps string preferences in the device prefs store named NATIVE, which is obtained once from the
 * injected DeviceStorageProvider.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

public class NativeSharedPreferenceStorage {
    private final static String NATIVE_PREFERENCE = "NATIVE";

    private final PrefsStorage prefsStorage;

    @Inject
    public NativeSharedPreferenceStorage(DeviceStorageProvider storageProvider) {
        this.prefsStorage = storageProvider.getStorage(NATIVE_PREFERENCE);
    }

    /**
     * Writes one key/value pair as a single PrefsTransaction applied to that store.
     */
    public void setNativePreference(String key, String value) {
        prefsStorage.applyTransaction(new PrefsTransaction(false).addString(key, value));
    }

    /**
     * Reads by key, passing the caller's second argument through to PrefsStorage.getString
     * unchanged.
     */
    public String getNativePreference(String key, String value) {
        return prefsStorage.getString(key, value);
    }
}
