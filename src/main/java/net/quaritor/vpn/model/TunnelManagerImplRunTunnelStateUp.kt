/*
 * Delegates bringing a tunnel up with a config to setTunnelStateUp.
 */
package net.quaritor.vpn.model

import com.wireguard.config.ConfigImpl

suspend fun TunnelManagerImpl.runTunnelStateUp(tunnel: TunnelImpl, config: ConfigImpl) {
    setTunnelStateUp(tunnel, config)
}
