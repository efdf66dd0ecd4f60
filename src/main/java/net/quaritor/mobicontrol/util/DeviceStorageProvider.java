package net.quaritor.mobicontrol.util;

/**
 * Hands out named preference stores of the agent.
 */
public interface DeviceStorageProvider {

    /**
     * The store of that name in the agent's normal (credential-protected) storage.
     */
    PrefsStorage getStorage(String name);

    /**
     * The store of that name in device-protected storage, readable before the user unlocks.
     */
    PrefsStorage getDeviceProtectedStorage(String name);
}
