/*
 * Points the shared licence storage logic at three keys of the Shield section: the licence key,
 * its state and the child licence. Being a singleton, the whole agent reads and writes these keys
 * through one instance.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

/**
 * The antivirus licence in the "Shield" section, as the services server gave it.
 */
@Singleton
public class AntivirusLicenseStorage extends BaseLicenseStorage {
    @Inject
    public AntivirusLicenseStorage(final SettingsStorage storage) {
        super(storage,
                StorageKey.forSectionAndKey(SHIELD_SECTION, LICENSE_KEY_NAME),
                StorageKey.forSectionAndKey(SHIELD_SECTION, LICENSE_STATE_NAME),
                StorageKey.forSectionAndKey(SHIELD_SECTION, CHILD_LICENSE_NAME));
    }
}
