/*
 * Holds a tunnel's name, with its state and config as MutableStateFlows that callers update in
 * place. toString prints the current values for logging. equals and hashCode compare the flow
 * objects rather than their values, so separate instances holding equal values are unequal.
 */
package net.quaritor.vpn.model

import com.wireguard.android.backend.Tunnel
import com.wireguard.config.ConfigImpl

import kotlinx.coroutines.flow.MutableStateFlow

import org.slf4j.LoggerFactory

class TunnelImpl(
    override val name: String,
    state: Tunnel.State,
    config: ConfigImpl,
) : Tunnel {

    private val logger = LoggerFactory.getLogger(javaClass)

    override val state = MutableStateFlow(state)
    override val config = MutableStateFlow(config)

    override fun toString(): String {
        return "name:'$name'\n" +
            "state:${state.value}\n" +
            "config:\n${config.value.toLogString()}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TunnelImpl
        if (name != other.name) return false
        if (state != other.state) return false
        if (config != other.config) return false
        return true
    }

    /**
     * Hashes only the flow objects, so the result stays stable as state or config values change.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

}
