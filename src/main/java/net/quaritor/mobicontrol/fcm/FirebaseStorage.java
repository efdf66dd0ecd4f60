/*
 * Saves and reads the FCM instance id as a string under section "FCM", key "InstanceId", in the
 * shared SettingsStorage.
 */
package net.quaritor.mobicontrol.fcm;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class FirebaseStorage {
    private static final StorageKey INSTANCE_ID_KEY = StorageKey.forSectionAndKey("FCM", "InstanceId");
    
    private final SettingsStorage settingsStorage;

    @Inject
    public FirebaseStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Package-private, so only classes in the fcm package can store the token, which is wrapped
     * with StorageValue.fromString.
     */
    void saveInstanceId(final String token) {
        settingsStorage.setValue(INSTANCE_ID_KEY, StorageValue.fromString(token));
    }

    public Optional<String> getInstanceId() {
        return settingsStorage.getValue(INSTANCE_ID_KEY).getString();
    }
}
