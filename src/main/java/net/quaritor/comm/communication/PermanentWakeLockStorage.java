/*
 * Binds the shared boolean wake-lock storage to the Comm/ForcePermanentWakeLock setting; with no
 * stored value it reads false, so no lock is taken at startup until it is turned on.
 */
package net.quaritor.comm.communication;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * <p>Provides access to the values related to the wake lock settings.</p>
 */
public class PermanentWakeLockStorage extends WakeLockStorage {

    private static final StorageKey KEY = StorageKey.forSectionAndKey("Comm", "ForcePermanentWakeLock");
    private static final boolean DEFAULT_VALUE = false;

    @Inject
    public PermanentWakeLockStorage(SettingsStorage storage) {
        super(storage, KEY, DEFAULT_VALUE);
    }
}
