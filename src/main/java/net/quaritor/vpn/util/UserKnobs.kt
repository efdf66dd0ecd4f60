/*
 * Keeps the name of the last used tunnel in a Preferences DataStore. Readers get it as a flow, and
 * writers change it through a suspending edit.
 */
package net.quaritor.vpn.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's own settings. */
class UserKnobs(private val dataStore: DataStore<Preferences>) {

    /**
     * Emits null while the key is absent, and emits again each time the stored preferences change.
     */
    val lastUsedTunnel: Flow<String?> = dataStore.data.map { it[LAST_USED_TUNNEL] }

    suspend fun setLastUsedTunnel(name: String?) {
        // Passing null removes the key, and lastUsedTunnel then reads null again.
        dataStore.edit { if (name == null) it.remove(LAST_USED_TUNNEL) else it[LAST_USED_TUNNEL] = name }
    }

    private companion object {
        val LAST_USED_TUNNEL = stringPreferencesKey("last_used_tunnel")
    }
}
