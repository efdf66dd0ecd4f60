/*
 * Keeps a managed Google Play account token under the "Device" section of the settings storage,
 * where callers store, read and clear it. The availability check also reads a separate
 * request-token setting from the connection settings.
 */
package net.quaritor.mobicontrol.managedGooglePlayAccount

import com.google.inject.Inject
import net.quaritor.comm.connectionsettings.DefaultConnectionSettings
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ManagedGooglePlayAccountTokenStorage @Inject constructor(private val settingsStorage: SettingsStorage) {
    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(ManagedGooglePlayAccountTokenStorage::class.java)
        private val MANAGED_GOOGLE_PLAY_ACCOUNT_TOKEN: StorageKey = StorageKey.forSectionAndKey("Device", "ManagedGooglePlayAccountToken")
    }

    fun getManagedGooglePlayAccountToken(): String {
        // Falls back to an empty string when nothing is stored, so this never returns null.
        return settingsStorage.getValue(MANAGED_GOOGLE_PLAY_ACCOUNT_TOKEN).string.or("")
    }

    fun isTokenOrTokenUrlAvailable(): Boolean {
        // True if the request-token setting is non-empty or a non-blank account token is stored; a
        // whitespace-only stored token counts as absent.
        return !settingsStorage.getValue(DefaultConnectionSettings.MANAGED_GOOGLE_PLAY_REQUEST_TOKEN).isEmpty ||
                getManagedGooglePlayAccountToken().isNotBlank()
    }

    fun storeMangedGooglePlayAccountToken(token: String) {
        // Blank or whitespace-only tokens are ignored, so any token stored earlier stays in place.
        if (token.isNotBlank()) {
            LOGGER.debug("Storing Managed Google Play Account Token")
            settingsStorage.setValue(MANAGED_GOOGLE_PLAY_ACCOUNT_TOKEN, StorageValue.fromString(token))
        }
    }

    fun clearManagedGooglePlayAccountToken() {
        settingsStorage.deleteKey(MANAGED_GOOGLE_PLAY_ACCOUNT_TOKEN)
    }
}
