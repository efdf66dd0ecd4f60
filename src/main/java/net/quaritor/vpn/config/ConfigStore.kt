package net.quaritor.vpn.config

import com.wireguard.config.ConfigImpl

/** Keeps tunnel configurations by tunnel name. */
interface ConfigStore {
    suspend fun create(name: String, config: ConfigImpl): ConfigImpl?

    suspend fun save(name: String, config: ConfigImpl): ConfigImpl?

    suspend fun load(name: String): ConfigImpl?

    suspend fun delete(name: String)

    /** @throws IllegalStateException when the list cannot be read (the agent is not there) */
    suspend fun enumerate(): Set<String>

    suspend fun clean()
}
